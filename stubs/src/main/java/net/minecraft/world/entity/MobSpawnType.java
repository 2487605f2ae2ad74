// Stand-in for Minecraft's MobSpawnType: only the members this mod calls.
package net.minecraft.world.entity;

/** Why a mob was spawned. */
public enum MobSpawnType {
    NATURAL, CHUNK_GENERATION, STRUCTURE, MOB_SUMMONED, CONVERSION
}
