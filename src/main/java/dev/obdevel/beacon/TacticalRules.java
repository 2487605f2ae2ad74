package dev.obdevel.beacon;

/**
 * Pure arithmetic shared by the campaign's tactical pieces: the seeded hash behind code names and
 * world layout, the raid countdown and its warning, and the framing of a signal's map. No
 * Minecraft types and no state.
 */
final class TacticalRules {

    private TacticalRules() {}

    /** First words of a code name. */
    static final String[] FIRST = {"Amber", "Black", "Cobalt", "Dusty", "Ember", "Frost", "Granite",
            "Hollow", "Iron", "Jade", "Lone", "Mossy", "North", "Oaken", "Pale", "Quiet", "Red",
            "Silver", "Tall", "Umber", "Vale", "White", "Yellow", "Zinc"};

    /** Second words of a code name. */
    static final String[] SECOND = {"Anvil", "Badger", "Crow", "Drum", "Eagle", "Falcon", "Gate",
            "Hammer", "Ibex", "Jackal", "Kettle", "Lantern", "Mule", "Nail", "Otter", "Pike",
            "Quarry", "Raven", "Spade", "Thistle", "Urchin", "Viper", "Wolf", "Yoke"};

    /** Ticks in a Minecraft day. */
    static final long DAY = 24_000L;

    /** Ticks before a due raid during which the raid warning shows: a quarter of a day. */
    static final long WARNING_TICKS = DAY / 4;

    /** Blocks across a map at scale 0; each scale step doubles it. */
    static final int MAP_SPAN = 128;

    /** The largest map scale. */
    static final int MAX_MAP_SCALE = 4;

    /**
     * A deterministic 64-bit hash of the values in order: the same values always give the same
     * result, and a change to any one of them or to their order gives an unrelated one.
     */
    static long mix(long... values) {
        // An empty call skips the loop and returns this start value unchanged.
        long h = 0x9E37_79B9_7F4A_7C15L;
        for (long v : values) {
            // Each value is folded in and then stirred with the splitmix64 finaliser.
            h += v * 0xBF58_476D_1CE4_E5B9L + 0x9E37_79B9_7F4A_7C15L;
            h = (h ^ (h >>> 30)) * 0xBF58_476D_1CE4_E5B9L;
            h = (h ^ (h >>> 27)) * 0x94D0_49BB_1331_11EBL;
            h ^= h >>> 31;
        }
        return h;
    }

    /**
     * Ticks left until the raid is due: the preparation timer counts up to the reward tier's
     * interval, and bought break time adds to the wait. Never negative.
     */
    static long untilRaid(int rewardTier, long preparationTicks, long respiteTicks) {
        // If intervalDays gave 3, interval would be 72,000. With 70,000 prepared and 500 respite
        // that leaves 2,000 + 500 = 2,500. Past the interval only the respite remains, and a
        // negative respite counts as 0.
        long interval = Rules.intervalDays(rewardTier) * DAY;
        return Math.max(0L, interval - preparationTicks) + Math.max(0L, respiteTicks);
    }

    /** Whether the raid warning shows: the raid is due within {@link #WARNING_TICKS}. */
    static boolean raidWarning(long untilRaid) {
        // With DAY at 24,000 the warning covers the last 6,000 ticks. It shows at exactly 6,000,
        // and at 0 once the raid is due.
        return untilRaid <= WARNING_TICKS;
    }

    /** The map's centre on one axis: halfway between the beacon and the fob. */
    static int mapCentre(int beacon, int fob) {
        // floorDiv rounds down on negatives too: beacon -3 and fob 0 give -2, where plain division
        // would give -1.
        return Math.floorDiv(beacon + fob, 2);
    }

    /**
     * The smallest map scale (0 to {@link #MAX_MAP_SCALE}) whose map, centred between the two
     * points, shows both with a margin of an eighth of the map on each side.
     */
    static int mapScale(int bx, int bz, int fx, int fz) {
        // The larger of the two axis gaps decides, since the map is square.
        int spread = Math.max(Math.abs(bx - fx), Math.abs(bz - fz));
        for (int scale = 0; scale < MAX_MAP_SCALE; scale++) {
            int span = MAP_SPAN << scale;
            // Each point lies spread / 2 from the centre, and the margins leave span / 2 - span /
            // 8 of room, so the test is spread <= 3/4 of span. Scale 0 (128) takes up to 96, and
            // scale 3 (1024) up to 768.
            if (spread <= span - span / 4) return scale;
        }
        // A spread over 768 gets scale 4 whether or not it fits.
        return MAX_MAP_SCALE;
    }
}
