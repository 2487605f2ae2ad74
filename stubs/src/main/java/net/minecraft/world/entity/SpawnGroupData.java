// Stand-in for Minecraft's SpawnGroupData: only the members this mod calls.
package net.minecraft.world.entity;

/** Data shared by mobs spawned as one group. */
public interface SpawnGroupData {
}
