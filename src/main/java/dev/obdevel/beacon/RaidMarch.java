package dev.obdevel.beacon;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Mob;

/**
 * The raiders' march on the base: when each raider last broke through something on its way in,
 * be it a block smashed or chipped, a bridge plank or a ladder rung laid, or a climb finished.
 */
final class RaidMarch {

    private RaidMarch() {}

    /** The game time of each raider's latest breach; weak, so a removed raider drops out. */
    private static final Map<Mob, Long> BREACHED = new WeakHashMap<>();

    /** A raider broke through at game time {@code now}: its march counts as moving on. */
    static void breached(Mob mob, long now) {
        // Kept as a maximum so a late report of an older breach never winds the time back.
        BREACHED.merge(mob, now, Math::max);
    }
}
