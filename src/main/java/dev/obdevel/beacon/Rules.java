package dev.obdevel.beacon;

/**
 * The campaign's raid numbers: how often raids come and when they may start, how many waves and
 * enemies a raid brings, what it pays and what a death costs. No Minecraft types and no state.
 */
final class Rules {

    private Rules() {}

    /** Days of preparation between raids. */
    static final int INTERVAL_DAYS = 3;
    /** First day time (ticks into the day) at which a raid may start. */
    static final long RAID_FROM = 13_000L;
    /** Last day time at which a raid may start. */
    static final long RAID_TO = 21_000L;
    /** Score between building tiers. */
    static final int BUILDING_STEP = 500;
    /** The top building tier. */
    static final int BUILDING_TOP = 5;

    /** Days between raids; every reward tier waits the same {@link #INTERVAL_DAYS}. */
    static long intervalDays(int rewardTier) {
        return INTERVAL_DAYS;
    }

    /** Whether a raid may start at this day time: at night, 13000 to 21000 ticks into the day. */
    static boolean raidHour(long dayTime) {
        // floorMod keeps the result in 0 to DAY - 1 even for a negative day time. Both ends are
        // inclusive, so a raid may still start at exactly 21000.
        long t = Math.floorMod(dayTime, TacticalRules.DAY);
        return t >= RAID_FROM && t <= RAID_TO;
    }

    /** Waves of a raid: three, and one more every second tier, up to seven. */
    static int waves(int tier) {
        // Tiers 0 and 1 give 3 waves, tier 2 gives 4, and tier 8 and above give 7. A negative tier
        // reads as 0.
        return 3 + Math.min(4, Math.max(0, tier) / 2);
    }

    /**
     * Enemies of one wave: four, two more a tier and one more a wave, half as many again for each
     * defender beyond the first, plus the veteran pressure; a hard raid brings half as many again.
     * Never fewer than one.
     */
    static int waveEnemies(int tier, int wave, int players, int veteran, boolean hard) {
        // For example, tier 2, wave 1, two players, veteran 1 and hard: 4 + 4 + 1 = 9, then 9 *
        // 1.5 = 13.5, plus 1 is 14.5, and 14.5 * 1.5 = 21.75, which rounds to 22.
        double n = 4 + 2 * Math.max(0, tier) + Math.max(1, wave);
        n *= 1.0 + 0.5 * (Math.max(1, players) - 1);
        // Veteran enemies are added after the player scaling, so they are not multiplied per
        // defender. The hard factor still multiplies them.
        n += Math.max(0, veteran);
        if (hard) n *= 1.5;
        return Math.max(1, (int) Math.round(n));
    }

    /**
     * Extra enemies a wave for a campaign that has won more raids than the raid's tier: one for
     * every two such victories, at most four.
     */
    static int veteranPressure(int tier, int victories) {
        // For example, tier 2 with 7 victories: (7 - 2) / 2 = 2 extra. Victories at or below the
        // tier give 0.
        return Math.min(4, Math.max(0, victories - Math.max(0, tier)) / 2);
    }

    /** Raiders alive at once: eight, four more a defender beyond the first and one a tier, at most 32. */
    static int concurrentAttackers(int players, int tier) {
        // For example, four players at tier 10: 8 + 12 + 10 = 30. Anything higher is held at 32.
        return Math.min(32, 8 + 4 * (Math.max(1, players) - 1) + Math.max(0, tier));
    }

    /** Ardent Energy that a won raid pays: four, and two more a tier. */
    static int raidArdent(int tier) {
        return 4 + 2 * Math.max(0, tier);
    }

    /** A raid boss's health: 200 and 50 a tier, raised by 45% for each defender beyond the first (1..4). */
    static int scaledBossHealth(int tier, int players) {
        int base = 200 + 50 * Math.max(0, tier);
        // Player counts are clamped to 1..4, so five or more defenders scale as four. For example,
        // tier 0 with two defenders: 200 * 1.45 = 290.
        return (int) Math.ceil(base * (1.0 + 0.45 * (Math.max(1, Math.min(4, players)) - 1)));
    }

    /**
     * Ardent Energy that the next death costs, out of {@code stake}: nothing before {@code free}
     * deaths, then 10% of the stake for the first death past them and 10% more for each after it,
     * at most half.
     */
    static int deathPenalty(int deaths, int free, int stake) {
        if (deaths < free) return 0;
        // For example, with free = 2 and stake = 100: death 2 costs 10, death 3 costs 20, and
        // death 6 onward costs 50. Integer division floors, so a stake of 15 costs 1 for the first
        // paid death.
        return Math.max(0, stake) * Math.min(50, 10 * (deaths - free + 1)) / 100;
    }

    /** The building tier for a score: one every {@link #BUILDING_STEP}, at most {@link #BUILDING_TOP}. */
    static int buildingTier(int score) {
        // For example, a score of 1499 gives tier 2. Any score of 2500 or more gives tier 5, and a
        // negative score gives tier 0.
        return Math.min(BUILDING_TOP, Math.max(0, score) / BUILDING_STEP);
    }
}
