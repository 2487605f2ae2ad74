// Stand-in for Minecraft's Pose: only the members this mod calls.
package net.minecraft.world.entity;

/** A body pose. */
public enum Pose {
    STANDING, CROUCHING
}
