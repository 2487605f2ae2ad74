package dev.obdevel.beacon;

/** Rules for SOS calls to FOBs. */
final class SosRules {
    static final int ARRIVE_SECONDS = 3;
    static final long SOS_MIN = 720_000L;
    static final long SOS_MAX = 864_000L;
    static final long RESPONSE_TICKS = 168_000L;
    static final int OMEN_AMPLIFIER = 0;
    static final int MAX_RECORDS = 64;

    private SosRules() {
    }

    /** Uniform draw over [SOS_MIN, SOS_MAX], robust to random outside [0, 1]. */
    static long delay(double random) {
        // Clamped below 1 so the draw never reaches SOS_MAX + 1; r = 0.5 gives 720000 + 72000 =
        // 792000.
        double r = Math.max(0.0, Math.min(Math.nextDown(1.0), random));
        return Math.min(SOS_MAX, SOS_MIN + (long) Math.floor(r * (SOS_MAX - SOS_MIN + 1)));
    }

    /** Whether time counts toward a call: some FOB active, no open call, no home raid or warning. */
    static boolean counts(int activeFobs, boolean sosOpen, boolean homeRaid, boolean homeWarning) {
        return activeFobs > 0 && !sosOpen && !homeRaid && !homeWarning;
    }

    /** Index of the FOB that gets the call, or -1 when none is active. */
    static int pick(int active, double random) {
        // The clamp keeps a random value of exactly 1 or out of range on a valid index; 0.5 with 4
        // active gives 2.
        return active <= 0 ? -1 : (int) Math.max(0, Math.min(active - 1, Math.floor(random * active)));
    }

    /** A home raid or a running FOB raid stops the response from counting. */
    static boolean responseCounts(boolean homeRaid, boolean fobRaid) {
        return !homeRaid && !fobRaid;
    }

    /** What happens when the arrival countdown expires. */
    enum Arrival {
        /** Fight may start now. */
        START,
        /** A home raid is active. */
        HOME_RAID,
        /** A raid is already running. */
        RAID_RUNNING,
        /** Raids are not possible. */
        NO_RAIDS
    }

    /**
     * Order matters: a running raid is reported before a home raid, which is reported before raids
     * being impossible.
     */
    static Arrival arrival(boolean homeRaid, boolean raidRunning, boolean raidsPossible) {
        if (raidRunning) return Arrival.RAID_RUNNING;
        if (homeRaid) return Arrival.HOME_RAID;
        if (!raidsPossible) return Arrival.NO_RAIDS;
        return Arrival.START;
    }

    /** How a started call ends. */
    enum End {
        WON,
        LOST,
        EXPIRED,
        REMOVED
    }

    static FobRules.State after(FobRules.State state, End how) {
        // Only a loss or an expiry downs the FOB; a win or a removal keeps its state.
        return how == End.LOST || how == End.EXPIRED ? FobRules.State.DOWN : state;
    }

    /** Villager cost for a level; levels past the table pay its last entry, an empty table costs nothing. */
    static int villagerCost(int[] byLevel, int lostLevel) {
        return byLevel.length == 0
                ? 0
                : byLevel[Math.max(1, Math.min(byLevel.length, lostLevel)) - 1];
    }

    /** Base cost when down, plus each villager cost; negatives count as zero. */
    static int repairCost(boolean down, int base, int[] villagerCosts) {
        int total = down ? Math.max(0, base) : 0;
        for (int cost : villagerCosts) {
            total += Math.max(0, cost);
        }
        return total;
    }

    /** Repair needs no running raid and either a downed FOB or lost slots. */
    static boolean mayRepair(FobRules.State state, int lostSlots, boolean raid) {
        return !raid && (state == FobRules.State.DOWN || lostSlots > 0);
    }

    /** A downed FOB comes back active or planted; other states stay. */
    static FobRules.State repaired(FobRules.State state, boolean grid) {
        return state != FobRules.State.DOWN ? state : grid ? FobRules.State.ACTIVE : FobRules.State.PLANTED;
    }

    static final String[] NAMES = {"Abel", "Bertha", "Cyril", "Dora", "Edgar", "Fern", "Gideon", "Hilda", "Ivo", "Juno",
            "Kasimir", "Lotte", "Magnus", "Nell", "Otto", "Pia", "Quentin", "Rosa", "Silas", "Tilda", "Ulrich", "Vera",
            "Wendel", "Xenia", "Yorick", "Zelda", "Anselm", "Britta", "Corwin", "Delia", "Emrys", "Freya"};

    /** Deterministic villager name for the given id halves. */
    static String villagerName(long most, long least) {
        // Same id always gives the same name, since the index comes from a fixed mix of both
        // halves; floorMod keeps the index in range when the mix is negative.
        return NAMES[(int) Math.floorMod(TacticalRules
                .mix(most, least, 0x534F53L), (long) NAMES.length)];
    }
}
