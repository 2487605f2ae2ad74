// Stand-in for Minecraft's Enemy: only the members this mod calls.
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {
}
