package dev.obdevel.beacon;

import net.minecraft.world.entity.Entity;

/**
 * The special forces that come with a raid. A beaten special forces raider is not killed but
 * defeated: it stays in the world, tagged, and no longer fights, works or counts as an attacker.
 */
final class SpecialForcesRaids {

    private SpecialForcesRaids() {}

    /** Persistent tag of a special forces raider that has been defeated. */
    static final String DEFEATED = "eternalDefeated";

    /** Whether {@code entity} is a defeated special forces raider. */
    static boolean defeated(Entity entity) {
        // The flag lives in the entity's persistent data, which is saved with the entity, so a
        // defeat carries across reloads.
        return entity.getPersistentData().m_128471_(DEFEATED);
    }
}
