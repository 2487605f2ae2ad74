// Stand-in for Minecraft's MobType: only the members this mod calls.
package net.minecraft.world.entity;

/** A group of mobs that some enchantments and effects treat alike. */
public class MobType {
    /** No group. */
    public static final MobType f_21640_ = new MobType();
    /** Undead mobs. */
    public static final MobType f_21641_ = new MobType();
    /** Arthropods. */
    public static final MobType f_21642_ = new MobType();
}
