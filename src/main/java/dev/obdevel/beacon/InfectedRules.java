package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

final class InfectedRules {
    static final int BLIND_TICKS = 60;

    private InfectedRules() {}

    enum Rank { GRUNT, ELITE, MINIBOSS, BOSS }
    enum Attack { MELEE, RIFLE, SPORES, MG, AT_GUN, FANGS }

    enum Kind {
        BLIGHT_ZOMBIE("blight_zombie", Rank.GRUNT, "zombie", 30, 2.0, 0.0, 4.0, 0.23, 0.8F, 2.4F, Attack.MELEE, 20, 10, 0, 0.0, false),
        WHITE_SKELETON("white_skeleton", Rank.GRUNT, "skeleton", 30, 0.0, 0.0, 5.0, 0.25, 0.7F, 2.2F, Attack.RIFLE, 60, 7, 24, 0.0, false),
        SPORE_RUNNER("spore_runner", Rank.GRUNT, "witch", 39, 0.0, 0.0, 3.0, 0.27, 0.7F, 2.0F, Attack.SPORES, 50, 6, 12, 0.0, false),
        HOLLOW_LANTERN("hollow_lantern", Rank.GRUNT, "zombie", 30, 2.0, 0.0, 4.0, 0.23, 0.7F, 2.4F, Attack.MELEE, 22, 10, 0, 0.0, false),
        SHOTGUN_HUSK("shotgun_husk", Rank.ELITE, "husk", 30, 4.0, 0.0, 6.0, 0.25, 0.8F, 2.0F, Attack.MELEE, 20, 8, 0, 0.0, false),
        WHITE_ZOMBIE("white_zombie", Rank.GRUNT, "zombie", 30, 2.0, 0.0, 4.0, 0.23, 0.7F, 2.1F, Attack.MELEE, 20, 9, 0, 0.0, false),
        BLOAT_MOSQUITO("bloat_mosquito", Rank.GRUNT, "phantom", 30, 0.0, 0.0, 4.0, 0.35, 1.2F, 1.4F, Attack.MELEE, 30, 9, 0, 0.0, true),
        TRI_HOUND("tri_hound", Rank.ELITE, "wolf", 30, 2.0, 0.0, 4.0, 0.36, 1.2F, 1.4F, Attack.MELEE, 12, 9, 0, 0.0, false),
        FALSE_VILLAGER("false_villager", Rank.GRUNT, "villager", 30, 0.0, 0.0, 4.0, 0.25, 0.7F, 2.2F, Attack.MELEE, 24, 10, 0, 0.0, false),
        CARRION_BASTION("carrion_bastion", Rank.MINIBOSS, "vindicator", 320, 16.0, 6.0, 2.0, 0.17, 2.4F, 4.2F, Attack.MG, 36, 3, 24, 1.0, false),
        BROODMAW_MAGGOT("broodmaw_maggot", Rank.MINIBOSS, "silverfish", 280, 8.0, 0.0, 12.0, 0.12, 5.0F, 4.0F, Attack.MELEE, 40, 15, 0, 1.0, false),
        CAVALRY_RIDER("cavalry_rider", Rank.ELITE, "vindicator", 24, 2.0, 0.0, 16.0, 0.36, 1.4F, 3.4F, Attack.MELEE, 30, 10, 0, 0.5, false),
        SLENDER_PRIEST("slender_priest", Rank.MINIBOSS, "evoker", 220, 6.0, 0.0, 7.0, 0.22, 1.2F, 3.6F, Attack.FANGS, 60, 14, 16, 0.8, true),
        GIANT_RAT("giant_rat", Rank.GRUNT, "silverfish", 12, 0.0, 0.0, 3.0, 0.32, 1.0F, 1.2F, Attack.MELEE, 16, 6, 0, 0.0, false),
        BASTION_TURTLE("bastion_turtle", Rank.ELITE, "pillager", 80, 14.0, 2.0, 4.0, 0.14, 3.2F, 2.4F, Attack.MG, 48, 4, 28, 0.8, false),
        BASTION_TURTLE_AT("bastion_turtle_at", Rank.ELITE, "pillager", 80, 14.0, 2.0, 26.0, 0.13, 3.2F, 2.4F, Attack.AT_GUN, 160, 4, 48, 0.8, false),
        PALE_WEB_SPIDER("pale_web_spider", Rank.ELITE, "spider", 40, 4.0, 0.0, 6.0, 0.30, 3.0F, 2.0F, Attack.MELEE, 20, 10, 0, 0.3, false),
        GRAVE_TITAN("grave_titan", Rank.BOSS, "ravager", 1500, 4.0, 0.0, 30.0, 0.16, 6.0F, 11.5F, Attack.MELEE, 60, 23, 0, 1.0, false);

        final String id;
        final Rank rank;
        final String vanilla;
        /** The authored health stat. */
        final double health;
        final double armor, toughness, damage, speed, knockback;
        final float width, height;
        final Attack attack;
        final int interval, hitTick, range;
        final boolean flies;

        Kind(String id, Rank rank, String vanilla, double health, double armor, double toughness,
                double damage, double speed, float width, float height, Attack attack,
                int interval, int hitTick, int range, double knockback, boolean flies) {
            this.id = id;
            this.rank = rank;
            this.vanilla = vanilla;
            this.health = health;
            this.armor = armor;
            this.toughness = toughness;
            this.damage = damage;
            this.speed = speed;
            this.width = width;
            this.height = height;
            this.attack = attack;
            this.interval = interval;
            this.hitTick = hitTick;
            this.range = range;
            this.knockback = knockback;
            this.flies = flies;
        }

        boolean boss() {
            return rank == Rank.MINIBOSS || rank == Rank.BOSS;
        }

        boolean ranged() {
            return attack != Attack.MELEE;
        }

        static Kind of(String id) {
            // Returns null for an unknown id, unlike Site.of, which falls back to ZEPPELIN.
            for (Kind k : values()) if (k.id.equals(id)) return k;
            return null;
        }
    }

    /** Vanilla health of the mob a kind is built on. */
    static double vanillaHealth(Kind k) {
        return switch (k.vanilla) {
            // The default of 20 also covers any vanilla name that is not listed here.
            case "zombie", "skeleton", "husk", "villager", "wolf", "phantom" -> 20.0;
            case "witch" -> 26.0;
            case "vindicator", "evoker", "pillager" -> 24.0;
            case "spider" -> 16.0;
            case "silverfish" -> 8.0;
            case "ravager" -> 100.0;
            default -> 20.0;
        };
    }

    /** Bleed duration in ticks a kind's hit applies; 0 for kinds that don't cause bleeding. */
    static int bleedTicks(Kind k) {
        return k == Kind.CAVALRY_RIDER ? 100 : k == Kind.SHOTGUN_HUSK || k == Kind.BLOAT_MOSQUITO ? 60 : 0;
    }

    /** Spore-runner bursts roll a random effect from this pool. The first six are vanilla
     *  effects; "vulnerable" is this mod's own (extra damage taken, see {@link #VULNERABLE}). */
    static final String[] SPORE_EFFECTS = {
            "slowness", "weakness", "poison", "mining_fatigue", "nausea", "hunger", "vulnerable"};

    static String spore(double roll) {
        // The min guards roll == 1.0, which would otherwise index one past the end; rolls in [0,
        // 1/7) give "slowness", and [6/7, 1] give "vulnerable".
        return SPORE_EFFECTS[Math.min(SPORE_EFFECTS.length - 1, (int) (roll * SPORE_EFFECTS.length))];
    }

    static final int SPORE_TICKS = 140;
    static final int SPORE_RADIUS = 3;
    /** How much extra damage a vulnerable target takes. */
    static final double VULNERABLE = 0.25;

    /** Bastion Turtle AT-gun round: splash radius in blocks. */
    static final double AT_RADIUS = 4.0;

    /** Splash damage: full at the center, falling to 25% at the edge, none beyond the radius. */
    static double blast(double damage, double distance, double radius) {
        // Linear falloff to 25%: for damage 26 and AT_RADIUS 4, a target at distance 2 takes 26 *
        // (1 - 0.375) = 16.25, and one at distance 4 or more takes 0.
        return distance >= radius ? 0.0 : damage * (1.0 - distance / radius * 0.75);
    }

    /** Broodmaw Maggot brood: spawn interval, live cap, and where the brood appears relative to the maw. */
    static final int BROOD_TICKS = 200;
    static final int BROOD_MAX = 6;
    static final double MAW_AHEAD = 4.0;
    static final double MAW_UP = 1.5;

    static final int BURROW_TICKS = 48;
    static final int SUMMON_TICKS = 300;
    static final int SUMMON_COUNT = 3;
    static final int SUMMON_MAX = 6;
    /** Slender Priest: hover height while casting, and fangs per cast. */
    static final double HOVER = 1.8;
    static final int FANGS = 8;
    /** Spiders spawned when the Slender Priest dies. */
    static final int DEATH_SPIDERS = 3;

    /** Grave Titan move radii (blocks) and damage. */
    static final double SLAM_RADIUS = 5.0, SLAM_DAMAGE = 12.0;
    static final double STEP_RADIUS = 6.0, STEP_DAMAGE = 3.0;
    /** Grave Titan roar radius and timings. */
    static final double ROAR_RADIUS = 32.0;
    static final int STEP_TICKS = 32, ROAR_TICKS = 400, ROAR_SPEED_TICKS = 200, ROAR_SPEED_LEVEL = 1;
    static final int ROAR_LENGTH = 60;

    // ---- boss health bar ----------------------------------------------------

    /** Cap on boss health. */
    static final double HEALTH_LIMIT = 1.0E6;
    /** How close a player must be to see a boss bar. */
    static final double BAR_RANGE = 48.0;

    /** Raid tier from which the last wave brings a miniboss. */
    static final int RAID_MINIBOSS_TIER = 3;

    /** Raid tier from which the raid boss is the Grave Titan. */
    static final int TITAN_TIER = 4;

    /** Shots per volley. */
    static int rounds(Kind k) {
        return switch (k) {
            case CARRION_BASTION -> 17;
            case BASTION_TURTLE -> 6;
            default -> 1;
        };
    }

    /** Ticks between the shots of a volley. */
    static int roundGap(Kind k) {
        return k == Kind.BASTION_TURTLE ? 4 : 1;
    }

    /** Aim spread of a ranged kind. */
    static double spread(Kind k) {
        return switch (k) {
            case CARRION_BASTION -> 9.0;
            case BASTION_TURTLE -> 1.5;
            case WHITE_SKELETON -> 2.5;
            case BASTION_TURTLE_AT -> 0.5;
            default -> 3.0;
        };
    }

    /** Distance a kind tries to keep from its target; 0 for kinds that close in. */
    static double keepAway(Kind k) {
        return switch (k) {
            case CARRION_BASTION -> 9.0;
            case BASTION_TURTLE -> 14.0;
            case WHITE_SKELETON -> 12.0;
            case BASTION_TURTLE_AT -> 20.0;
            case SPORE_RUNNER -> 7.0;
            case SLENDER_PRIEST -> 9.0;
            default -> 0.0;
        };
    }

    /** Scale factor that brings {@code wanted} down to {@code max}; 1 when it already fits. */
    static double hide(double wanted, double max) {
        // The wanted > 0 check avoids dividing by zero or a negative when max is negative; for
        // wanted 10 and max 4 the factor is 0.4.
        return wanted > max && wanted > 0.0 ? max / wanted : 1.0;
    }

    static Kind raidGrunt(double roll) {
        return pick(roll,
                List.of(Kind.BLIGHT_ZOMBIE, Kind.WHITE_SKELETON, Kind.HOLLOW_LANTERN, Kind.SPORE_RUNNER, Kind.GIANT_RAT),
                new int[]{34, 26, 15, 15, 10});
    }

    /** Raid elites; heavier kinds join the pool as the tier rises. */
    static Kind raidElite(int tier, double roll) {
        ArrayList<Kind> kinds = new ArrayList<>(List.of(Kind.SHOTGUN_HUSK, Kind.TRI_HOUND, Kind.PALE_WEB_SPIDER));
        ArrayList<Integer> weights = new ArrayList<>(List.of(26, 26, 18));
        if (tier >= 2) {
            kinds.add(Kind.BASTION_TURTLE);
            weights.add(14);
        }
        if (tier >= 3) {
            kinds.add(Kind.CAVALRY_RIDER);
            weights.add(12);
        }
        if (tier >= 4) {
            kinds.add(Kind.BASTION_TURTLE_AT);
            weights.add(8);
        }
        return pick(roll, kinds, weights.stream().mapToInt(Integer::intValue).toArray());
    }

    /** A grunt for a raid type; unknown types fall back to {@link #raidGrunt}. */
    static Kind raidSpecial(String type, int tier, double roll) {
        return switch (type) {
            case "air" -> Kind.BLOAT_MOSQUITO;
            // The "tier < n" tests push low tiers to the lighter branch whatever the roll. Below
            // tier 2 only skeletons and spore runners appear, and the AT turtle needs tier 3 or
            // more and a roll in [0.75, 0.9).
            case "siege" -> roll < 0.5 || tier < 2
                    ? (roll < 0.85 || tier < 1 ? Kind.WHITE_SKELETON : Kind.SPORE_RUNNER)
                    : roll < 0.75 || tier < 3 ? Kind.BASTION_TURTLE
                    : roll < 0.9 ? Kind.BASTION_TURTLE_AT : Kind.SPORE_RUNNER;
            case "swarm" -> roll < 0.45 ? Kind.BLIGHT_ZOMBIE : roll < 0.8 ? Kind.GIANT_RAT : Kind.HOLLOW_LANTERN;
            default -> raidGrunt(roll);
        };
    }

    static boolean raidMiniboss(int tier, boolean hard, int wave, int waves) {
        // Hard raids never bring the miniboss. wave >= waves means only the last wave (or later)
        // qualifies.
        return tier >= RAID_MINIBOSS_TIER && !hard && wave >= waves;
    }

    static Kind miniboss(String raidType, double roll) {
        return switch (raidType) {
            case "air" -> Kind.SLENDER_PRIEST;
            case "siege" -> Kind.CARRION_BASTION;
            default -> pick(roll, List.of(Kind.CARRION_BASTION, Kind.BROODMAW_MAGGOT, Kind.SLENDER_PRIEST),
                    new int[]{35, 35, 30});
        };
    }

    static Kind raidBoss(int tier, String raidType, double roll) {
        return tier >= TITAN_TIER ? Kind.GRAVE_TITAN : miniboss(raidType, roll);
    }

    static double raidHealth(Kind k, int tier) {
        // Tier is clamped to 0..10. Bosses gain 10% per tier and others 6%, so a 320-health
        // Carrion Bastion at tier 10 has 640, and a 30-health grunt has 48.
        int t = Math.max(0, Math.min(10, tier));
        return Math.round(k.health * (1.0 + (k.boss() ? 0.10 : 0.06) * t));
    }

    /**
     * Raid wave attack scaling: a flat +1 damage every 3 tiers (so a T10 raider swings +3
     * over baseline). Additive and zero at tier 0.
     */
    static double raidDamage(Kind k, int tier) {
        // This is integer division on the clamped tier, so tiers 0-2 add 0, 3-5 add 1, 6-8 add 2
        // and 9-10 add 3.
        return k.damage + Math.max(0, Math.min(10, tier)) / 3;
    }

    /**
     * Raid-boss health: the larger of {@link Rules#scaledBossHealth} and the kind's own health
     * raised by 45% for each player beyond the first (players clamped to 1..4).
     */
    static int raidBossHealth(Kind k, int tier, int players) {
        return Math.max(
                Rules.scaledBossHealth(tier, players),
                (int) Math.ceil(k.health * (1.0 + 0.45 * (Math.max(1, Math.min(4, players)) - 1))));
    }

    // --- The land: a square grid tiled over the world; about half the squares are infected -----

    static final int SQUARE = 768;
    /** Half a square; squares are centered on multiples of SQUARE. */
    static final int HALF = SQUARE / 2;
    /** Jitter window radius for a heart inside its square. */
    static final int HEART_SPREAD = 160;
    static final int HEART_TRIES = 8;

    /** Square index of a block coordinate (squares centered on multiples of SQUARE). */
    static int square(int block) {
        // Adding HALF before floorDiv centers squares on multiples of SQUARE: blocks -384..383
        // fall in square 0 and block 384 in square 1. floorDiv rounds negative blocks down, so
        // block -385 is in square -1.
        return Math.floorDiv(block + HALF, SQUARE);
    }

    /** Center block coordinate of a square. */
    static int center(int square) {
        return square * SQUARE;
    }

    /** Pack two signed square ints into one map key. */
    static long key(int sx, int sz) {
        // The low int is masked to 32 bits so a negative sz does not sign-extend over sx; for
        // example key(-1, -1) is 0xFFFFFFFF_FFFFFFFF, and keyX and keyZ both give back -1.
        return ((long) sx << 32) | (sz & 0xFFFFFFFFL);
    }

    static int keyX(long key) {
        // An arithmetic shift restores the sign of sx; keyZ's narrowing cast keeps only the low 32
        // bits, which is exactly sz.
        return (int) (key >> 32);
    }

    static int keyZ(long key) {
        return (int) key;
    }

    /**
     * Whether a square is infected: one bit of a seeded hash, so about one square in two.
     * The spawn square is never infected. Deterministic from (seed, sx, sz).
     */
    static boolean infected(long seed, int sx, int sz) {
        // (sx | sz) != 0 is false only for square (0, 0), so the spawn square is never infected
        // whatever the hash gives.
        return (sx | sz) != 0 && (TacticalRules.mix(seed, 0x1F3C7E5AL, sx, sz) & 1L) == 0;
    }

    /**
     * One deterministic heart-candidate block for a square's try index.
     */
    static int[] candidate(long seed, int sx, int sz, int i) {
        long h = TacticalRules.mix(seed, 0x4EA27L, sx, sz, i);
        // Offsets run -HEART_SPREAD..+HEART_SPREAD inclusive, 321 values, so a heart stays at
        // least 384 - 160 = 224 blocks inside its square's edge. Bits from h and h >>> 24 pick x
        // and z, so the two axes are not simply equal.
        int span = 2 * HEART_SPREAD + 1;
        return new int[]{
                center(sx) + (int) Math.floorMod(h, (long) span) - HEART_SPREAD,
                center(sz) + (int) Math.floorMod(h >>> 24, (long) span) - HEART_SPREAD};
    }

    /**
     * The heart block for an infected or forced square, or null if the square is clean or every
     * candidate is in open water (skipped, not shoved to shore). {@link Land} is the dry test.
     */
    static int[] heart(long seed, int sx, int sz, Land land) {
        if (!infected(seed, sx, sz) && !forced(seed, sx, sz, land)) return null;
        return spot(seed, sx, sz, land);
    }

    /**
     * The first dry candidate of a square's own spread; squares around spawn (see {@link #near})
     * then also try the wider band from {@link #wide}. Null when none of them is dry.
     */
    static int[] spot(long seed, int sx, int sz, Land land) {
        for (int i = 0; i < HEART_TRIES; i++) {
            int[] c = candidate(seed, sx, sz, i);
            if (land.dry(c[0], c[1])) return c;
        }
        // Only the eight squares around spawn get the wide retry; every other square gives up
        // after HEART_TRIES dry tests.
        if (!near(sx, sz)) return null;
        for (int i = 0; i < NEAR_TRIES; i++) {
            int[] c = wide(seed, sx, sz, i);
            if (land.dry(c[0], c[1])) return c;
        }
        return null;
    }

    interface Land {
        boolean dry(int x, int z);
    }

    /** Von Neumann neighborhood, and the corners ranked after the sides. */
    static final int[][] BESIDE = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
    static final int[][] CORNERS = {{1, 1}, {-1, 1}, {-1, -1}, {1, -1}};
    /** How many hearts are wanted around the spawn square. */
    static final int NEAR_INFECTED = 2;
    /** Extra wide-band candidates tried for squares around spawn. */
    static final int NEAR_TRIES = 24;
    /** Wide-band jitter radius on an axis where the square lines up with spawn. */
    static final int WIDE_SPREAD = 320;

    /** Whether a square is one of the eight around the spawn square. */
    static boolean near(int sx, int sz) {
        return Math.abs(sx) <= 1 && Math.abs(sz) <= 1 && (sx != 0 || sz != 0);
    }

    /** A wider heart candidate, reaching further toward spawn along the axes where the square lines up with it. */
    static int[] wide(long seed, int sx, int sz, int i) {
        long h = TacticalRules.mix(seed, 250361L, sx, sz, i);
        // On the axis where the square lines up with spawn, the window widens to ±320. That
        // reaches toward spawn and stays inside the square, since 320 < HALF.
        int rx = sx == 0 ? WIDE_SPREAD : HEART_SPREAD;
        int rz = sz == 0 ? WIDE_SPREAD : HEART_SPREAD;
        return new int[]{
                center(sx) + (int) Math.floorMod(h, (long) (2 * rx + 1)) - rx,
                center(sz) + (int) Math.floorMod(h >>> 24, (long) (2 * rz + 1)) - rz};
    }

    static final double ZEPPELIN_BOSSES = 0.5;

    /**
     * Whether a clean square around spawn is made to hold a heart. Ring by ring, sides before
     * corners, infected squares with land are counted first; clean squares with land are then
     * taken in a seeded order until NEAR_INFECTED is reached, and a square taken that way is forced.
     */
    static boolean forced(long seed, int sx, int sz, Land land) {
        // Returning early for infected squares keeps heart() from counting a square twice; it
        // tests infected before forced.
        if (!near(sx, sz) || infected(seed, sx, sz)) return false;
        int have = 0;
        int[][][] rings = {BESIDE, CORNERS};
        // forced runs spot for up to eight neighbours, each up to 8 + 24 dry tests, so one call
        // can cost a few hundred Land.dry calls.
        for (int r = 0; r < rings.length; r++) {
            int[][] ring = rings[r];
            // Each ring's infected squares with a dry spot are counted before any clean square is
            // forced, so a ring that already holds enough hearts forces nothing.
            for (int[] s : ring) if (infected(seed, s[0], s[1]) && spot(seed, s[0], s[1], land) != null) have++;
            // A seeded start index rotates the order in which clean squares of this ring are
            // taken. The order is the same on every call for a given seed, so each square's forced
            // answer agrees with the others'.
            int start = Math.floorMod(TacticalRules.mix(seed, 0x2B5EL, r), ring.length);
            for (int i = 0; i < ring.length && have < NEAR_INFECTED; i++) {
                int[] s = ring[(start + i) % ring.length];
                if (!infected(seed, s[0], s[1]) && spot(seed, s[0], s[1], land) != null) {
                    have++;
                    // The loop still counts squares taken before this one, so the result depends
                    // on the whole ring and not only on this square.
                    if (s[0] == sx && s[1] == sz) return true;
                }
            }
            // Once sides reach NEAR_INFECTED, corners are never forced. If land is scarce, fewer
            // than NEAR_INFECTED hearts may exist and the method just returns false.
            if (have >= NEAR_INFECTED) return false;
        }
        return false;
    }

    // --- Site rolls: which mission site a land gets, and its turn ----------------------------

    enum Site {
        ZEPPELIN("zeppelin"),
        CHURCH("church"),
        BELL_TOWER("bell_tower"),
        BUNKER("bunker"),
        TRENCHES("trenches");

        final String id;

        Site(String id) {
            this.id = id;
        }

        /** The site with this id, or ZEPPELIN when unknown. */
        static Site of(String id) {
            for (Site s : values()) if (s.id.equals(id)) return s;
            return ZEPPELIN;
        }
    }

    /** Sites a land can draw; the bell tower is not among them. */
    static final Site[] BUILT = {Site.ZEPPELIN, Site.CHURCH, Site.BUNKER, Site.TRENCHES};

    static Site site(long seed, int sx, int sz) {
        return BUILT[Math.floorMod(
                TacticalRules.mix(seed, 0x51E5L, sx, sz), BUILT.length)];
    }

    /** The "Operation X" name of a site — null for the bell tower. */
    static String purgeName(Site site) {
        return switch (site) {
            case ZEPPELIN -> "Operation Longbow";
            case CHURCH -> "Operation Reaper";
            case BUNKER -> "Operation Equilibrium";
            case TRENCHES -> "Operation Claymore";
            case BELL_TOWER -> null;
        };
    }

    /** A seeded value 0..3 per square. */
    static int turn(long seed, int sx, int sz) {
        return Math.floorMod(TacticalRules.mix(seed, 0x7A2BL, sx, sz), 4);
    }

    // --- Escalation ------------------------------------------------------------------------------

    /** Day from which each level applies. */
    static final int[] LEVEL_DAYS = {0, 15, 40, 80};

    /** Level from the day (1..4). */
    static int level(long day) {
        int level = 1;
        // Levels only go up as day passes each threshold. Day 14 is level 1, day 15 level 2, and
        // day 80 or later level 4; negative days stay at level 1.
        for (int i = 1; i < LEVEL_DAYS.length; i++) if (day >= LEVEL_DAYS[i]) level = i + 1;
        return level;
    }

    /** Per-level chances, indexed by level 1..4. */
    static final double[] SPECIAL = {0.25, 0.5, 0.75, 1.0};
    static final double[] ELITE = {0.06, 0.10, 0.15, 0.25};
    static final double[] MINIBOSS = {0.0, 0.0, 0.005, 0.015};

    static final double EXTRA = 0.5;

    /** Ticks to capture a hardpoint. */
    static final int HARDPOINT_TICKS = 3600;
    /** How far from the hardpoint core players count. */
    static final int HARDPOINT_RADIUS = 12;

    static final int WAVE_SPAWN_TICKS = 120;
    static final int PILLARS = 4;
    static final int PILLAR_BURN_TICKS = 200;
    static final int BELL_WAVES = 7;
    static final int BELL_WAVE_TICKS = 1200;

    static double special(int level) { return SPECIAL[lv(level)]; }
    static double elite(int level) { return ELITE[lv(level)]; }
    static double miniboss(int level) { return MINIBOSS[lv(level)]; }

    /**
     * Clamps any level into 1..4 and turns it into an index 0..3 for the per-level arrays.
     */
    private static int lv(int level) { return Math.max(1, Math.min(4, level)) - 1; }

    /** Whether animals are blocked at this level. */
    static boolean blocksAnimals(int level) { return level >= 4; }

    /** Extra elite bonus at levels 3 and 4. */
    static double eliteBonus(int level) {
        return level >= 4 ? 0.08 : level >= 3 ? 0.04 : 0.0;
    }

    static Rank rank(int level, boolean underground, double roll) {
        // Underground spawns never roll a miniboss, so their elite band starts at 0. At level 4
        // above ground, rolls below 0.015 give a miniboss and rolls below 0.265 give an elite.
        double boss = underground ? 0.0 : miniboss(level);
        return roll < boss ? Rank.MINIBOSS : roll < boss + elite(level) ? Rank.ELITE : Rank.GRUNT;
    }

    /** Draw one kind for the rank from a 0..1 roll. */
    static Kind spawn(Rank rank, boolean underground, double roll) {
        return switch (rank) {
            case GRUNT -> underground
                    ? pick(roll,
                    List.of(Kind.GIANT_RAT, Kind.BLIGHT_ZOMBIE, Kind.HOLLOW_LANTERN, Kind.WHITE_SKELETON, Kind.SPORE_RUNNER),
                    new int[]{50, 20, 15, 10, 5})
                    : pick(roll,
                    List.of(Kind.BLIGHT_ZOMBIE, Kind.WHITE_SKELETON, Kind.HOLLOW_LANTERN, Kind.SPORE_RUNNER, Kind.BLOAT_MOSQUITO, Kind.GIANT_RAT),
                    new int[]{30, 22, 15, 13, 10, 10});
            case ELITE -> underground
                    ? pick(roll,
                    List.of(Kind.SHOTGUN_HUSK, Kind.TRI_HOUND, Kind.PALE_WEB_SPIDER), new int[]{35, 30, 35})
                    : pick(roll,
                    List.of(Kind.SHOTGUN_HUSK, Kind.TRI_HOUND, Kind.PALE_WEB_SPIDER, Kind.CAVALRY_RIDER, Kind.BASTION_TURTLE, Kind.BASTION_TURTLE_AT),
                    new int[]{24, 22, 16, 14, 14, 10});
            case MINIBOSS -> pick(roll,
                    List.of(Kind.CARRION_BASTION, Kind.BROODMAW_MAGGOT, Kind.SLENDER_PRIEST),
                    new int[]{35, 35, 30});
            case BOSS -> Kind.GRAVE_TITAN;
        };
    }

    /** A land's guardian: the Grave Titan from level 4, otherwise a miniboss. */
    static Kind guardian(int level, double roll) {
        return level >= 4 ? Kind.GRAVE_TITAN : spawn(Rank.MINIBOSS, false, roll);
    }

    /** The wave's spawn cap, from players and level (each clamped to 1..4). */
    static int waveCap(int players, int level) {
        return 4 + 2 * Math.max(1, Math.min(4, players)) + 2 * Math.max(1, Math.min(4, level));
    }

    /** Hardpoint capture progress, 0..1. */
    static double progress(int ticks) {
        return Math.max(0.0, Math.min(1.0, ticks / (double) HARDPOINT_TICKS));
    }

    /** Trench fill marks at a third, two thirds and full. */
    static final double[] TRENCH_MARKS = {1.0 / 3, 2.0 / 3, 1.0};
    /** Gas cloud radius and damage to mobs and players. */
    static final double GAS_RADIUS = 18.0, GAS_MOB_DAMAGE = 2.0, GAS_PLAYER_DAMAGE = 0.5;
    static final int GAS_BLIND_TICKS = 60;
    static final int OLD_BUNKER_FLOOR = -6, OLD_BUNKER_AWAY = 8;
    /** Bell tower flag layout. */
    static final int FLAG_WIDTH = 5, FLAG_ROWS = 3, FLAG_LOW = 0, FLAG_CLIMB = 15;
    static final int CLEANSE_REACH = 16;
    static final int INFECTED_ARDENT_VALUE = 3;

    /** How many trench marks a fill level has reached. */
    static int marksPassed(double fill) {
        int n = 0;
        // The 1e-9 slack lets a fill that falls a hair short of a third through floating-point
        // error still count as reaching the mark.
        for (double m : TRENCH_MARKS) if (fill >= m - 1e-9) n++;
        return n;
    }

    /** 1, plus 1 on a coin flip, plus one per level above 1 (up to level 4). */
    static int infectedArdent(int level, double roll) {
        // The level is capped at 4 but not floored, so a level of 0 or less still adds nothing.
        // The result runs 1..5, for example 5 at level 4 with a roll of 0.5 or more.
        return 1 + (roll < 0.5 ? 0 : 1) + Math.max(0, Math.min(4, level) - 1);
    }

    // --- Chests ------------------------------------------------------------------------------

    /** Chest count per site. */
    static int chests(Site site) {
        return switch (site) {
            case BUNKER -> 8;
            case BELL_TOWER -> 5;
            default -> 4;
        };
    }

    /** Hardpoint chests: two, four at the bunker. */
    static int hardpointChests(Site site) {
        return 2 + (site == Site.BUNKER ? 2 : 0);
    }

    /** Other chests per site. */
    static int otherChests(Site site) {
        return switch (site) {
            case BUNKER -> 6;
            case TRENCHES -> 3;
            default -> 1;
        };
    }

    /** Ardent for a seized hardpoint: twice {@link #infectedArdent}. */
    static int hardpointArdent(int level, double roll) {
        return 2 * infectedArdent(level, roll);
    }

    // --- Loot --------------------------------------------------------------------------------
    /** Loot share per level 1..4. */
    static final double[] LOOT_SHARE = {0.50, 0.65, 0.80, 1.00};

    static double lootShare(int level) { return LOOT_SHARE[Math.max(1, Math.min(4, level)) - 1]; }

    /** Up to n distinct indexes out of count, shuffled deterministically from the seed. */
    static int[] keep(int count, int n, long seed) {
        // The first m steps of a Fisher-Yates shuffle give m distinct indexes. count must not be
        // negative, and the same seed always keeps the same indexes.
        int[] idx = new int[count];
        for (int i = 0; i < count; i++) idx[i] = i;
        Random r = new Random(seed);
        int m = Math.max(0, Math.min(n, count));
        for (int i = 0; i < m; i++) {
            // j is drawn from i..count-1, so this only runs while i < m <= count and the bound
            // stays positive.
            int j = i + r.nextInt(count - i);
            int t = idx[i]; idx[i] = idx[j]; idx[j] = t;
        }
        return Arrays.copyOf(idx, m);
    }

    /** One drop line: item id plus its upper count bound. */
    record Loot(String id, int count) {}

    static int lootTier(long day) { return level(day) - 1; }

    static final Loot[][] POOLS = {
        // tier 0
        {new Loot("minecraft:bread", 4), new Loot("minecraft:iron_ingot", 4), new Loot("minecraft:coal", 8),
         new Loot("minecraft:gunpowder", 4), new Loot("minecraft:arrow", 12), new Loot("minecraft:leather", 4),
         new Loot("minecraft:emerald", 3), new Loot("minecraft:cooked_beef", 4)},
        // tier 1
        {new Loot("minecraft:gold_ingot", 5), new Loot("minecraft:iron_ingot", 8), new Loot("minecraft:redstone", 12),
         new Loot("minecraft:emerald", 6), new Loot("eternal_defense:universal_ammo_coin", 8),
         new Loot("minecraft:golden_carrot", 6), new Loot("minecraft:lapis_lazuli", 10)},
        // tier 2
        {new Loot("minecraft:diamond", 3), new Loot("minecraft:iron_block", 2), new Loot("eternal_defense:reinforced_plating", 4),
         new Loot("minecraft:golden_apple", 2), new Loot("eternal_defense:universal_ammo_coin", 16),
         new Loot("minecraft:experience_bottle", 8)},
        // tier 3
        {new Loot("minecraft:diamond", 6), new Loot("minecraft:netherite_scrap", 2),
         new Loot("minecraft:golden_apple", 3), new Loot("eternal_defense:ardent_energy", 3), new Loot("minecraft:diamond_block", 1),
         new Loot("minecraft:enchanted_golden_apple", 1)},
    };

    /** 4-6 drops, each from a random pool at or below the tier. */
    static List<Loot> loot(int tier, Random random) {
        ArrayList<Loot> out = new ArrayList<>();
        int rolls = 4 + random.nextInt(3);
        for (int i = 0; i < rolls; i++) {
            // Each drop draws its pool uniformly from 0..tier, so higher tiers still give
            // lower-tier items; tier is clamped to 0..3 to stay inside POOLS.
            int t = random.nextInt(Math.max(0, Math.min(3, tier)) + 1);
            Loot[] pool = POOLS[t];
            Loot e = pool[random.nextInt(pool.length)];
            // Counts run 1..count inclusive; entries with a bound of 1 or less always give exactly
            // one.
            out.add(new Loot(e.id(), e.count() <= 1 ? 1 : 1 + random.nextInt(e.count())));
        }
        return out;
    }

    /** Pick by integer weights, driven by a 0..1 roll. */
    static Kind pick(double roll, List<Kind> kinds, int[] weights) {
        int total = 0;
        for (int w : weights) total += w;
        // The roll is clamped below 1 so that r stays under total and the loop returns a kind.
        // Weights {34, 26, ...} with a roll of 0.5 give r = 50, which passes zombie (34) and lands
        // on skeleton. weights must be at least as long as kinds.
        double r = Math.max(0.0, Math.min(0.999999, roll)) * total;
        for (int i = 0; i < kinds.size(); i++) {
            r -= weights[i];
            if (r < 0) return kinds.get(i);
        }
        // This is reached only if every weight is zero or r never drops below zero; it falls back
        // to the last kind.
        return kinds.get(kinds.size() - 1);
    }

}
