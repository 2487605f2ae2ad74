// Stand-in for Minecraft's NeutralMob: only the members this mod calls.
package net.minecraft.world.entity;

/** A mob that gets angry only when provoked. */
public interface NeutralMob {
    /** Whether it is angry at the entity; this stand-in keeps no anger. */
    default boolean m_21674_(LivingEntity entity) { return false; }
}
