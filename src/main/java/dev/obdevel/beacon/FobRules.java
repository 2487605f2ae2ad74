package dev.obdevel.beacon;

import java.util.Collection;
import java.util.Locale;

/**
 * The rules of settlements and their battles, apart from the level, so they
 * can be tested on their own.
 */
final class FobRules {

    /** Hard cap on settlements. */
    static final int MAX_FOBS = 5;

    /** Villagers a planted beacon needs. */
    static final int MIN_VILLAGERS = 3;

    /** Horizontal reach of a settlement's zone. */
    static final int ZONE_REACH = 6;

    /** Vertical reach of a settlement's zone. */
    static final int ZONE_REACH_Y = 3;

    /** Village section radius. */
    static final int VILLAGE_SECTIONS = 1;

    /** Ticks between zone refreshes. */
    static final int ZONE_REFRESH_TICKS = 100;

    /** Longest allowed settlement name. */
    static final int NAME_MAX = 32;

    private FobRules() {}

    /**
     * Where a settlement stands: PLANTED until a raid is won (ACTIVE) or lost
     * (DOWN).
     */
    enum State {
        /**
         * Stored as ordinals through of(), so reordering or inserting constants changes the
         * meaning of saved values.
         */
        PLANTED,
        ACTIVE,
        DOWN;

        /** The state for an ordinal, clamped into range. */
        static State of(int ordinal) {
            State[] values = values();
            // Out-of-range ordinals clamp: -1 gives PLANTED, 7 gives DOWN.
            return values[Math.max(0, Math.min(values.length - 1, ordinal))];
        }

        String id() {
            // Root locale, so the id is the same on every system.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Why a beacon may not settle a village, or null when it may. */
    static String plantProblem(boolean hasBeacon, int alive, boolean hostile,
                                boolean village, boolean placeTaken, int villagers) {
        // Checks run in this order and only the first failing one is reported.
        if (!hasBeacon) return "no_beacon";
        if (alive >= MAX_FOBS) return "max";
        if (!hostile) return "no_raids";
        if (!village) return "not_village";
        if (placeTaken) return "taken";
        if (villagers < MIN_VILLAGERS) return "villagers";
        return null;
    }

    /** Whether fewer than half of the starting villagers are still alive. */
    static boolean raidFailed(int startVillagers, int aliveVillagers) {
        // Integer form of "fewer than half": start 5 with 2 alive fails (4 < 5), with 3 alive it
        // does not. A start of 0 never fails.
        return startVillagers > 0 && aliveVillagers * 2 < startVillagers;
    }

    /** How one raid attempt ends. */
    enum Outcome {
        RUNNING,
        WON,
        LOST,
        NONE,
    }

    static Outcome outcome(boolean hadAttempt, boolean mobsCleared, boolean failing, boolean depleted) {
        // A cleared raid wins even while failing; running out without a clear or a loss ends with
        // no result.
        if (!hadAttempt) return Outcome.NONE;
        if (mobsCleared) return Outcome.WON;
        if (failing) return Outcome.LOST;
        if (depleted) return Outcome.NONE;
        return Outcome.RUNNING;
    }

    /** The settlement's standing once an attempt ends; only wins and losses change it. */
    static State after(State current, Outcome outcome) {
        return switch (outcome) {
            case WON -> State.ACTIVE;
            case LOST -> State.DOWN;
            case RUNNING, NONE -> current;
        };
    }

    /** Whether the village is working. */
    static boolean working(State state) {
        return state == State.ACTIVE;
    }

    /** Whether a raid may be called: only for a planted settlement with no raid running. */
    static boolean mayCallRaid(State state, boolean attemptRunning) {
        return state == State.PLANTED && !attemptRunning;
    }

    /** The code name of a settlement, by id. */
    static String codename(long id) {
        return codename(0L, id);
    }

    /** The code name of a settlement, by salt and id. */
    static String codename(long salt, long id) {
        long seed = TacticalRules.mix(salt, id, 0x46_4F_42);
        // Two separate mixes of one seed pick the two words independently.
        long first = seed * 0x9E37_79B9_7F4A_7C15L;
        first ^= first >>> 29;
        long second = (seed + 7146057691288625177L) * 0xBF58_476D1CE4_E5B9L;
        second ^= second >>> 31;
        // floorMod, because the mixed values may be negative.
        return "FOB "
                + TacticalRules.FIRST[Math.floorMod(first, TacticalRules.FIRST.length)] + " "
                + TacticalRules.SECOND[Math.floorMod(second, TacticalRules.SECOND.length)];
    }

    /** A code name not in {@code taken}, falling back to "FOB " and the id. */
    static String freeCodename(long id, Collection<String> taken) {
        return freeCodename(0L, id, taken);
    }

    /** A code name not in {@code taken}, falling back to "FOB " and the id. */
    static String freeCodename(long salt, long id, Collection<String> taken) {
        // Up to 400 tries, stepping the id by 1_000_003 each time. The fallback is returned
        // without checking taken.
        for (long step = 0; step < 400; step++) {
            String candidate = codename(salt, id + step * 1_000_003L);
            if (!contains(taken, candidate)) return candidate;
        }
        return "FOB " + id;
    }

    /** Why a submitted name is declined, or null when it is acceptable. */
    static String nameProblem(String raw, Collection<String> taken) {
        String name = clean(raw);
        if (name.isEmpty()) return "empty";
        // Length is checked after cleaning, so trimmed or folded spaces do not count.
        if (name.length() > NAME_MAX) return "too_long";
        if (contains(taken, name)) return "duplicate";
        return null;
    }

    /** A name as players may read it: edges trimmed, inner whitespace folded to single spaces. */
    static String clean(String raw) {
        // Null counts as empty.
        return raw == null ? "" : raw.trim().replaceAll("\\s+", " ");
    }

    static boolean contains(Collection<String> names, String candidate) {
        // Case-insensitive match. The candidate is cleaned, but the names in taken are compared as
        // stored.
        for (String name : names) {
            if (name.equalsIgnoreCase(clean(candidate))) return true;
        }
        return false;
    }
}
