package dev.obdevel.beacon;

import java.util.Collection;

/** Rules for the harvester: its zone, how much ardent it draws over time, when a batch is
 *  ready, what blocks it and how it is named. */
final class HarvesterRules {
    private HarvesterRules() {}

    // Half-width of the cube around the harvester that counts as its zone.
    static final int ZONE_HALF = 4;

    // Ardent drawn per hour of ticks, handed out in batches; the waiting amount is capped.
    static final int PER_HOUR = 8;
    static final long HOUR_TICKS = 72000L;
    static final int BATCH = 4;
    static final int MAX_WAITING = 32;

    /**
     * The zone is a cube 2 * ZONE_HALF + 1 = 9 blocks on each side, centred on the harvester; its
     * edges count as inside.
     */
    static boolean inZone(int hx, int hy, int hz, int x, int y, int z) {
        return Math.abs(x - hx) <= ZONE_HALF && Math.abs(y - hy) <= ZONE_HALF
            && Math.abs(z - hz) <= ZONE_HALF;
    }

    /** Ardent accrued over a stretch of ticks; negative stretches count as none. */
    static double drawn(long ticks) {
        // Example: 9000 ticks give 9000 * 8 / 72000 = 1.0 ardent, so one batch of 4 takes 36000
        // ticks.
        return Math.max(0L, ticks) * (double) PER_HOUR / HOUR_TICKS;
    }

    /** Accrue, capped at {@code MAX_WAITING}. */
    static double after(double waiting, long ticks) {
        // Ardent beyond the cap is lost, not kept for later.
        return Math.min(MAX_WAITING, waiting + drawn(ticks));
    }

    /** Ticks until the waiting amount reaches a batch; zero once it has. */
    static long nextBox(double waiting) {
        // Rounded up so the wait never ends short of a full batch; from 1.5 waiting, (4 - 1.5) *
        // 72000 / 8 = 22500 ticks.
        return waiting >= BATCH ? 0L : (long) Math.ceil((BATCH - waiting) * HOUR_TICKS / (double) PER_HOUR);
    }

    /** Which requirement is missing, the base first, then the catapult; null when both stand. */
    static String closed(boolean hasBase, boolean catapultStands) {
        if (!hasBase) return "base";
        if (!catapultStands) return "catapult";
        return null;
    }

    /** The first reason a placement is refused, or null when it may go ahead. */
    static String placeProblem(boolean overworld, boolean padPlaceable, boolean padFree,
                               boolean hasBeacon, boolean hasRoom) {
        if (!overworld || !padPlaceable) return "not_core";
        if (!padFree) return "core_locked";
        if (!hasBeacon) return "no_beacon";
        if (!hasRoom) return "no_room";
        return null;
    }

    /** Harvester names: the shared codename with a DRILL prefix, unique among {@code taken};
     *  falls back to the raw id. */
    static String name(long salt, long uuidBits, Collection<String> taken) {
        // Each try moves the seed by a large odd step so that another codename comes up; after 400
        // clashes the raw id is used instead.
        for (long k = 0; k < 400; k++) {
            // The first three characters of the codename give way to DRILL.
            String name = "DRILL" + FobRules.codename(salt, uuidBits + k * 1_000_003L).substring(3);
            if (!FobRules.contains(taken, name)) return name;
        }
        return "DRILL " + uuidBits;
    }
}
