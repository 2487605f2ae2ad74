package dev.obdevel.beacon;

import net.minecraft.world.entity.LivingEntity;

/**
 * The warband a hunt sends: its members are tagged hunters, and a hunter's kill drops Ardent
 * Energy like a raider's.
 */
final class HuntWarband {

    private HuntWarband() {}

    /** Persistent tag of a warband member. */
    static final String HUNTER = "eternalHunter";

    /** Whether {@code entity} belongs to a hunt's warband. */
    static boolean hunter(LivingEntity entity) {
        // A missing tag reads as false, so an entity never tagged is never a hunter.
        return entity.getPersistentData().m_128471_(HUNTER);
    }
}
