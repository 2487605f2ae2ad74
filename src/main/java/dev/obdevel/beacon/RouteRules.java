package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

/**
 * The pure rules of the delivery routes: which slots a delivery fills, what each route
 * carries, how research levels unlock better goods, and how distance + villagers turn into
 * items carried per trip. No Minecraft types, no logging.
 *
 * <p>Loot resources use their registry id.
 */
final class RouteRules {
    private RouteRules() {}

    enum Slot {
        EMERALD,
        MINE,
        FARM,
        SPECIALTY;

        String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** The named routes. Ordinal doubles as the index used by {@link #of(int)}. */
    enum Specialty {
        FISHING_HUSBANDRY,
        POTIONS,
        TRADER,
        MONSTERS,
        INFECTED;

        /** Routes a fresh roll can hand out. INFECTED never rolls. */
        static final List<Specialty> ROLLED = List.of(
                FISHING_HUSBANDRY, POTIONS, TRADER, MONSTERS);

        String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        List<Loot> options() {
            return switch (this) {
                case FISHING_HUSBANDRY -> FISHING_HUSBANDRY_LOOT;
                case POTIONS -> POTION_LOOT;
                case TRADER -> TRADER_LOOT;
                case MONSTERS -> MONSTER_LOOT;
                case INFECTED -> INFECTED_LOOT;
            };
        }

        /** Maps any roll onto one of the rolled routes. */
        static Specialty rolled(int roll) {
            // floorMod keeps negative rolls in range, so −1 maps to MONSTERS. INFECTED is not in
            // ROLLED, so it can never come back from a roll.
            return ROLLED.get(Math.floorMod(roll, ROLLED.size()));
        }

        /** Sprite ids for GUI rendering. Fishing + husbandry portray a combined route. */
        List<String> icons() {
            return this == FISHING_HUSBANDRY
                    ? List.of("spec_fishing", "spec_husbandry")
                    : List.of("spec_" + id());
        }

        static Specialty of(int ordinal) {
            Specialty[] v = values();
            // Unlike rolled(), this wraps over every value, so −1 gives INFECTED.
            return v[Math.floorMod(ordinal, v.length)];
        }

        static Specialty byId(String id) {
            for (Specialty s : values()) if (s.id().equals(id)) return s;
            return null;
        }

        /** Unknown ids fall back to the base fishing + husbandry style. */
        static Specialty orFirst(String id) {
            Specialty s = byId(id);
            return s == null ? FISHING_HUSBANDRY : s;
        }
    }

    record Loot(String id, double value, int tier, int price) {}

    /** Tier value per letter (rarer loot is worth more by doubling); the effective value
     *  rides on each {@link Loot}. */
    static final double[] TIER_VALUE = {0, 1, 2, 4, 8, 16};
    /**
     * Characters are indexed by tier and line up with TIER_VALUE, so tier 5 is S and tier 0 is
     * untiered.
     */
    static final String TIERS = "-DCBAS";

    static final double EMERALD_VALUE = 4;
    /** Least emerald-slot yield per trip, as a share of one emerald. */
    static final double EMERALD_MIN = 1.0 / 3;

    static Loot tiered(String item, int t) { return new Loot(item, TIER_VALUE[t], t, 0); }
    static Loot plain(String item, double v) { return new Loot(item, v, 0, 0); }

    static final Loot EMERALD = plain("minecraft:emerald", EMERALD_VALUE);
    static final List<Loot> EMERALD_LOOT = List.of(EMERALD);

    /** Mine: overworld materials plus Create's stones. */
    static final List<Loot> MINE_LOOT = List.of(
            plain("minecraft:redstone", 1),
            plain("minecraft:iron_ingot", 2),
            plain("minecraft:andesite", 0.5),
            plain("minecraft:flint", 1),
            plain("minecraft:gunpowder", 1.5),
            plain("minecraft:charcoal", 1),
            plain("minecraft:clay", 1),
            plain("minecraft:calcite", 0.5),
            plain("minecraft:dripstone_block", 0.5),
            plain("minecraft:red_sandstone", 0.5),
            plain("minecraft:blackstone", 0.5),
            plain("create:asurine", 0.5),
            plain("create:crimsite", 0.5),
            plain("create:ochrum", 0.5),
            plain("create:veridium", 0.5),
            plain("create:limestone", 0.5),
            plain("create:scoria", 0.5),
            plain("create:scorchia", 0.5));

    /** Farm: raw harvest. */
    static final List<Loot> FARM_LOOT = List.of(
            plain("minecraft:wheat", 1),
            plain("minecraft:carrot", 1),
            plain("minecraft:potato", 1),
            plain("minecraft:beetroot", 1),
            plain("minecraft:melon_slice", 0.5),
            plain("minecraft:pumpkin", 1.5),
            plain("minecraft:apple", 2),
            plain("minecraft:sweet_berries", 1),
            plain("minecraft:glow_berries", 1.5),
            plain("minecraft:cocoa_beans", 1.5),
            plain("minecraft:sugar_cane", 1),
            plain("minecraft:brown_mushroom", 1.5),
            plain("minecraft:red_mushroom", 1.5));

    /** Fishing catches. */
    static final List<Loot> FISHING_LOOT = List.of(
            plain("minecraft:cod", 1),
            plain("minecraft:salmon", 1.5),
            plain("minecraft:tropical_fish", 2),
            plain("minecraft:pufferfish", 2),
            plain("minecraft:dried_kelp", 0.5));

    /** Husbandry drops. */
    static final List<Loot> HUSBANDRY_LOOT = List.of(
            plain("minecraft:beef", 1.5),
            plain("minecraft:porkchop", 1.5),
            plain("minecraft:chicken", 1),
            plain("minecraft:mutton", 1),
            plain("minecraft:rabbit", 2),
            plain("minecraft:leather", 1.5),
            plain("minecraft:rabbit_hide", 1));

    /** One style covering fish and husbandry drops. */
    static final List<Loot> FISHING_HUSBANDRY_LOOT =
            Stream.concat(FISHING_LOOT.stream(), HUSBANDRY_LOOT.stream()).toList();

    /** Potions: brewing ingredients, tiered. */
    static final List<Loot> POTION_LOOT = List.of(
            tiered("minecraft:sugar", 1), tiered("minecraft:redstone", 1),
            tiered("minecraft:glowstone_dust", 1), tiered("minecraft:gunpowder", 1),
            tiered("minecraft:golden_carrot", 2), tiered("minecraft:glistering_melon_slice", 2),
            tiered("minecraft:spider_eye", 2), tiered("minecraft:fermented_spider_eye", 2),
            tiered("minecraft:magma_cream", 3), tiered("minecraft:nether_wart", 3),
            tiered("minecraft:phantom_membrane", 4), tiered("minecraft:pufferfish", 4),
            tiered("minecraft:blaze_powder", 4), tiered("minecraft:ghast_tear", 5),
            tiered("minecraft:rabbit_foot", 5), tiered("minecraft:turtle_helmet", 5),
            tiered("minecraft:dragon_breath", 5));

    /** Monsters: mob drops, tiered. */
    static final List<Loot> MONSTER_LOOT = List.of(
            tiered("minecraft:rotten_flesh", 1), tiered("minecraft:bone", 1),
            tiered("minecraft:string", 1), tiered("minecraft:arrow", 1),
            tiered("minecraft:gunpowder", 1), tiered("minecraft:coal", 1),
            tiered("minecraft:glowstone_dust", 1),
            tiered("minecraft:spider_eye", 2), tiered("minecraft:slime_ball", 2),
            tiered("minecraft:gold_nugget", 2), tiered("minecraft:prismarine_shard", 2),
            tiered("minecraft:magma_cream", 3), tiered("minecraft:prismarine_crystals", 3),
            tiered("minecraft:ender_pearl", 4), tiered("minecraft:blaze_rod", 4),
            tiered("minecraft:phantom_membrane", 4), tiered("minecraft:nautilus_shell", 4),
            tiered("minecraft:ghast_tear", 5), tiered("minecraft:shulker_shell", 5),
            tiered("minecraft:wither_skeleton_skull", 5));

    /** Infected style: its single loot is counted per trip by {@link #infectedArdent(double)}. */
    static final String INFECTED_ARDENT = "eternal_defense:infected_ardent_energy";
    static final List<Loot> INFECTED_LOOT = List.of(new Loot(INFECTED_ARDENT, 1e9, 0, 0));
    static final int INFECTED_PER_TRIP = 1;

    /** Accrued trips → whole items (floor), never fewer than one. */
    static int infectedArdent(double trips) {
        // INFECTED loot carries a value of 1e9, so value-based counting would never yield an item.
        // This counts one per accrued trip instead, with the same epsilon, and at least one even
        // for a fraction of a trip.
        return Math.max(1, (int) Math.floor(trips * INFECTED_PER_TRIP + 1e-9));
    }

    /** Value of one emerald of trader price: a sixth of an S-tier unit. */
    static final double TRADER_PER_EMERALD = TIER_VALUE[5] / 6;

    /** Trader style: goods priced in emeralds per count. */
    static final List<Loot> TRADER_LOOT;

    static {
        List<Loot> t = new ArrayList<>();
        t.add(trade("minecraft:sea_pickle", 2, 1));
        t.add(trade("minecraft:slime_ball", 4, 1, 4));
        t.add(trade("minecraft:glowstone", 2, 1));
        t.add(trade("minecraft:nautilus_shell", 5, 1, 5));
        t.add(trade("minecraft:fern", 1, 1));
        t.add(trade("minecraft:sugar_cane", 1, 1));
        t.add(trade("minecraft:pumpkin", 1, 1));
        t.add(trade("minecraft:kelp", 3, 1));
        t.add(trade("minecraft:cactus", 3, 1));
        for (String f : List.of("dandelion", "poppy", "blue_orchid", "allium", "azure_bluet",
                "red_tulip", "orange_tulip", "white_tulip", "pink_tulip",
                "oxeye_daisy", "cornflower", "lily_of_the_valley"))
            t.add(trade("minecraft:" + f, 1, 1));
        for (String s : List.of("wheat_seeds", "beetroot_seeds", "pumpkin_seeds", "melon_seeds"))
            t.add(trade("minecraft:" + s, 1, 1));
        for (String s : List.of("acacia_sapling", "birch_sapling", "dark_oak_sapling",
                "jungle_sapling", "oak_sapling", "spruce_sapling",
                "cherry_sapling", "mangrove_propagule"))
            t.add(trade("minecraft:" + s, 5, 1));
        for (String d : List.of("red", "white", "blue", "pink", "black", "green", "light_gray",
                "magenta", "yellow", "gray", "purple", "light_blue", "lime",
                "orange", "brown", "cyan"))
            t.add(trade("minecraft:" + d + "_dye", 1, 3));
        for (String c : List.of("brain", "bubble", "fire", "horn", "tube"))
            t.add(trade("minecraft:" + c + "_coral_block", 3, 1, 4));
        t.add(trade("minecraft:vine", 1, 1));
        t.add(trade("minecraft:brown_mushroom", 1, 1));
        t.add(trade("minecraft:red_mushroom", 1, 1));
        t.add(trade("minecraft:lily_pad", 1, 2));
        t.add(trade("minecraft:small_dripleaf", 1, 2));
        t.add(trade("minecraft:sand", 1, 8));
        t.add(trade("minecraft:red_sand", 1, 4));
        t.add(trade("minecraft:pointed_dripstone", 1, 2));
        t.add(trade("minecraft:rooted_dirt", 1, 2));
        t.add(trade("minecraft:moss_block", 1, 2));
        t.add(trade("minecraft:tropical_fish_bucket", 5, 1, 4));
        t.add(trade("minecraft:pufferfish_bucket", 5, 1, 4));
        t.add(trade("minecraft:packed_ice", 3, 1, 4));
        t.add(trade("minecraft:blue_ice", 6, 1, 5));
        t.add(trade("minecraft:gunpowder", 1, 1));
        t.add(trade("minecraft:podzol", 3, 3));
        TRADER_LOOT = List.copyOf(t);
    }

    static Loot trade(String item, int emeralds, int count) { return trade(item, emeralds, count, 0); }
    static Loot trade(String item, int emeralds, int count, int tier) {
        // The value per item is a sixth of an S-tier unit per emerald, divided by count. Sand at 1
        // emerald for 8 is 16 / 6 / 8 ≈ 0.33. A dye at 1 for 3 is ≈ 0.89.
        return new Loot(item, TRADER_PER_EMERALD * emeralds / count, tier, emeralds);
    }

    /** The full option list of a slot for the given specialty style. */
    static List<Loot> options(Slot slot, Specialty specialty) {
        return switch (slot) {
            case EMERALD -> EMERALD_LOOT;
            case MINE -> MINE_LOOT;
            case FARM -> FARM_LOOT;
            case SPECIALTY -> specialty.options();
        };
    }

    static Loot loot(Slot slot, Specialty specialty, int choice) {
        List<Loot> options = options(slot, specialty);
        // floorMod wraps any stored choice, even a negative one or one from a longer list, onto
        // the current options.
        return options.get(Math.floorMod(choice, options.size()));
    }

    /**
     * The option index the delivery grants: the chosen loot when its level is reached, else
     * the first unlocked option.
     */
    static int effectiveChoice(Slot slot, Specialty specialty, int choice, int level) {
        List<Loot> options = options(slot, specialty);
        int c = Math.floorMod(choice, options.size());
        if (unlocked(options.get(c), level)) return c;
        // When the chosen option is still locked, the first unlocked option in list order is
        // granted. If none is unlocked, index 0 is returned.
        for (int i = 0; i < options.size(); i++)
            if (unlocked(options.get(i), level)) return i;
        return 0;
    }

    // --- research ----------------------------------------------------------------

    static final int[] RESEARCH_XP = {0, 16, 48, 96, 160, 240};
    static final int MAX_LEVEL = RESEARCH_XP.length - 1;
    static final int XP_EMERALD = 1;
    static final int XP_DIAMOND = 4;
    static final int XP_ARDENT = 2;
    static final int UNLOCK_A = 2;
    static final int UNLOCK_S = 4;
    static final double SPECIALTY_PER_LEVEL = 0.25;
    static final double OTHER_PER_LEVEL = 0.05;

    static int level(int xp) {
        int l = 0;
        while (l < MAX_LEVEL && xp >= RESEARCH_XP[l + 1]) l++;
        return l;
    }

    /** Research level a loot needs: A-tier at level 2, S-tier at level 4, the rest at once. */
    static int unlockLevel(Loot loot) {
        // Only tiers 4 and 5 are gated, so plain (tier 0) loot and trader goods without a tier are
        // always available.
        return loot.tier() >= 5 ? UNLOCK_S : loot.tier() >= 4 ? UNLOCK_A : 0;
    }

    static boolean unlocked(Loot loot, int level) { return level >= unlockLevel(loot); }

    /**
     * Research multiplies a slot's value per trip: 5% per level (25% at max) on the emerald,
     * mine and farm slots, 25% per level (125% at max) on the specialty slot.
     */
    static double slotMultiplier(Slot slot, int level) {
        double rate = slot == Slot.SPECIALTY ? SPECIALTY_PER_LEVEL : OTHER_PER_LEVEL;
        // The level is clamped to 0..MAX_LEVEL, so out-of-range values cannot push the multiplier
        // past 1.25 or 2.25.
        return 1 + Math.max(0, Math.min(MAX_LEVEL, level)) * rate;
    }

    /** XP still missing for the next level; 0 at max level. */
    static int toNext(int xp) {
        int l = level(xp);
        // 50 xp is level 2, so 96 − 50 = 46 is still missing.
        return l >= MAX_LEVEL ? 0 : RESEARCH_XP[l + 1] - xp;
    }

    // --- transport: villagers broaden the lane, distance deepens it ------------

    static final double SLOWEST_PER_HOUR = 64;
    static final double S_HOURS = 0.5;
    static final int MIN_VILLAGERS = 3, MAX_WORKERS = 20;
    static final double MAX_VILLAGER_FACTOR = 2;
    static final double FULL_DISTANCE = 1000, MAX_DISTANCE_FACTOR = 2;
    static final double BONUS_FROM = 1000, BONUS_FULL = 5000, MAX_BONUS = 0.2; // up to 20% distance bonus
    static final double REF_SPEED = 0.4; // reference villager speed for the fixed period
    static final double SPECIALTY_MAX_PER_HOUR = 4 * TIER_VALUE[5]; // specialty value cap per hour

    static double villagerFactor(int villagers) {
        if (villagers <= 0) return 0;
        if (villagers < MIN_VILLAGERS) return (double) villagers / MIN_VILLAGERS;
        // Linear from 1.0 at 3 villagers to 2.0 at 20 and above, so 11.5 villagers gives 1.5.
        // Below 3 the factor drops proportionally, e.g. 2 gives 0.67, and none gives 0.
        return 1 + (Math.min(MAX_WORKERS, villagers) - MIN_VILLAGERS)
                * (MAX_VILLAGER_FACTOR - 1) / (MAX_WORKERS - MIN_VILLAGERS);
    }

    static final int MIN_SEPARATION = 128, ACTIVE_FACTOR = 2;
    static final double RIDE_BOOST = 2.5;
    static final double PASSIVE_EFFICIENCY = 0.8;
    static final long MIN_PERIOD = 6000, HOUR = 72000;
    static final double MAX_SPEED = 0.57;
    static final long CLOCK = 576000L;
    /** Share of {@link #CLOCK} at or below which the clock warns. */
    static final double WARN_SHARE = 0.25;
    static final long NOTE_TICKS = 6000L;
    static final long WRONG_GATE_QUIET = 200L; // ten seconds

    static double distanceFactor(double distance) {
        // Clamped to 0..1, so 128 blocks or less gives 1.0, 1000 or more gives 2.0, and 564 gives
        // 1.5.
        double t = Math.max(0, Math.min(1, (distance - MIN_SEPARATION)
                / (FULL_DISTANCE - MIN_SEPARATION)));
        return 1 + t * (MAX_DISTANCE_FACTOR - 1);
    }

    /** Distance bonus: routes longer than [BONUS_FROM] raise the hourly rate up to +20%
     *  (0% at the bonus threshold, full bonus at [BONUS_FULL]). */
    static double distanceBonus(double distance) {
        // A linear ramp with a cap: 3000 blocks gives 0.2 × 0.5 = 0.1.
        return MAX_BONUS * Math.max(0, Math.min(1, (distance - BONUS_FROM)
                / (BONUS_FULL - BONUS_FROM)));
    }

    static double perHour(double distance, int villagers) {
        // At distance 1000 with 20 villagers: 64 × 2 × 2 × (1 + 0) = 256 value per hour. At 5000
        // the distance bonus adds 20%.
        return SLOWEST_PER_HOUR * villagerFactor(villagers) * distanceFactor(distance)
                * (1 + distanceBonus(distance));
    }

    static long refPeriod(double distance) {
        return period(Math.round(distance / REF_SPEED));
    }

    static double tripHours(double distance, long period) {
        // Trips are never counted as faster than the reference period. Distance 1000 gives 1000 /
        // 0.4 = 2500 ticks, which period() turns into 6250, so at least 6250 / 72000 ≈ 0.087 h.
        return Math.max(refPeriod(distance), period) / (double) HOUR;
    }

    record Yield(boolean[] on, double distance, int villagers, long period, int level) {}

    static int enabled(boolean[] on) {
        int n = 0;
        for (boolean b : on) if (b) n++;
        return n;
    }

    /** Value a slot earns per trip; enabled slots share the hourly rate, the specialty slot is capped. */
    static double budget(Slot slot, Yield y) {
        // The slot toggles are indexed by Slot ordinal, so Slot's declaration order must match the
        // boolean array.
        if (!y.on()[slot.ordinal()]) return 0;
        double hours = tripHours(y.distance(), y.period());
        // The hourly rate is split evenly among enabled slots. The max(1, …) keeps an all-off
        // array from dividing by zero, though the early return already covers that case.
        double value = perHour(y.distance(), y.villagers()) * hours / Math.max(1, enabled(y.on()))
                * slotMultiplier(slot, y.level());
        // The specialty cap is 64 value per hour of the actual period. It uses deliveryHours, not
        // tripHours, so a period shorter than the reference period still caps on its own length.
        return slot == Slot.SPECIALTY ? Math.min(value, SPECIALTY_MAX_PER_HOUR * deliveryHours(y)) : value;
    }

    static double deliveryHours(Yield y) {
        // A period of zero or less falls back to the reference period for the distance.
        return (y.period() > 0 ? y.period() : refPeriod(y.distance())) / (double) HOUR;
    }

    static double perTrip(Slot slot, Yield y) {
        double b = budget(slot, y);
        // An enabled emerald slot always yields at least a third of an emerald's value (4 × 1/3 ≈
        // 1.33) per trip, however short or thinly staffed the route.
        return slot == Slot.EMERALD && y.on()[slot.ordinal()] ? Math.max(b, EMERALD_VALUE * EMERALD_MIN) : b;
    }

    static double itemsPerTrip(Slot slot, Loot loot, Yield y) {
        return perTrip(slot, y) / loot.value();
    }

    /** The last enabled slot can't be switched off. */
    static boolean mayToggle(boolean[] on, Slot slot) {
        // Turning a slot on is always allowed. Turning one off requires another slot to remain on.
        return !on[slot.ordinal()] || enabled(on) > 1;
    }

    /** Adds the trips' value to each enabled slot's tally and pays out whole items, keeping the rest. */
    static int[] trip(double[] tally, Loot[] loot, Yield y, double trips) {
        int[] out = new int[Slot.values().length];
        for (Slot slot : Slot.values()) {
            int i = slot.ordinal();
            if (!y.on()[i]) continue;
            tally[i] += trips * perTrip(slot, y);
            // The 1e-9 keeps float sums that land a hair under a whole count from losing an item,
            // e.g. 3 × 0.1 against a value of 0.3.
            int n = (int) Math.floor(tally[i] / loot[i].value() + 1e-9);
            out[i] = n;
            // Clamped at zero so the epsilon can never leave a slightly negative remainder behind.
            tally[i] = Math.max(0, tally[i] - n * loot[i].value());
        }
        return out;
    }

    static int total(int[] amounts) {
        int t = 0;
        for (int a : amounts) t += a;
        return t;
    }

    static double rideTrips(long since, long period) {
        // The ride credit grows 2.5 trips per elapsed period and is capped at 2. A negative gap
        // counts as 0, and a period under 1 is treated as 1 to avoid dividing by zero.
        return Math.min(ACTIVE_FACTOR, RIDE_BOOST * Math.max(0L, since) / Math.max(1L, period));
    }

    /** Trip period: the baseline scaled by the active factor over the passive efficiency,
     *  never below MIN_PERIOD (five minutes). */
    static long period(long baseline) {
        // Example: baseline 1250 gives round(2 × 1250 / 0.8) = 3125, raised to the 6000 minimum. A
        // baseline of 2500 gives 6250.
        return Math.max(MIN_PERIOD, Math.round(ACTIVE_FACTOR * baseline / PASSIVE_EFFICIENCY));
    }
    static double tripsPerHour(long period) { return period <= 0 ? 0 : (double) HOUR / period; }

    /** A leg never takes fewer ticks than the distance at MAX_SPEED blocks per tick. */
    static long clamp(long ticks, double distance) {
        return Math.max(ticks, (long) Math.ceil(distance / MAX_SPEED));
    }

    static long baseline(long out, long back, double distance) {
        // The average of both legs uses integer division, then is raised to the distance at top
        // speed.
        return clamp((out + back) / 2, distance);
    }

    static boolean warning(long clock) {
        // Warns once the clock is at or below 144000 ticks (a quarter of 576000). An expired clock
        // (0 or less) is not a warning; signal() reports it as RED.
        return clock > 0 && clock <= CLOCK * WARN_SHARE;
    }

    static long legTimeout(long baseline) {
        // A leg may take three baselines, but never under 12000 ticks. Negative baselines count as
        // 0.
        return Math.max(12000L, 3L * Math.max(0L, baseline));
    }

    enum Signal {
        RED,
        AMBER,
        GREEN;

        String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    static Signal signal(boolean linked, boolean partner, boolean fobActive, boolean commissioned, long clock,
                         boolean riding, boolean full) {
        // Checks run in order of severity: any missing link, an inactive fob, no commission or an
        // expired clock is RED before the amber conditions are looked at.
        if (!linked || !partner || !fobActive || !commissioned || clock <= 0) return Signal.RED;
        if (riding || warning(clock) || full) return Signal.AMBER;
        return Signal.GREEN;
    }

    static boolean passive(boolean fobActive, boolean commissioned, long clock, boolean full) {
        return fobActive && commissioned && clock > 0 && !full;
    }

    static int crossing(double px, double py, double pz, double cx, double cy, double cz, int gx, int gy, int gz,
                        boolean alongX, double slack) {
        return crossing(px, py, pz, cx, cy, cz, gx, gy, gz, alongX, 1, slack);
    }

    /**
     * Direction (+1 / -1) in which the move from the previous to the current position passes
     * the gate's middle plane within its lanes and height (plus slack); 0 when it doesn't.
     */
    static int crossing(double px, double py, double pz, double cx, double cy, double cz, int gx, int gy, int gz,
                        boolean alongX, int lanes, double slack) {
        double a0 = alongX ? px : pz;
        double a1 = alongX ? cx : cz;
        double mid = (alongX ? gx : gz) + 0.5;
        // Both ends on the same side of the gate's middle plane, or no movement along the axis,
        // means no crossing. This check also guarantees a1 ≠ a0 for the division below.
        if ((a0 - mid) * (a1 - mid) > 0 || a0 == a1) return 0;
        // A move that starts exactly on the plane is ignored. The move that ended on it has
        // already been counted, so one pass counts once.
        if (a0 == mid) return 0;
        // t in 0..1 is how far along the move the plane is met. The side and height coordinates
        // are interpolated there.
        double t = (mid - a0) / (a1 - a0);
        double side = (alongX ? pz : px) + t * ((alongX ? cz : cx) - (alongX ? pz : px));
        double y = py + t * (cy - py);
        int sideCell = alongX ? gz : gx;
        if (side < sideCell - slack || side > sideCell + lanes + slack) return 0;
        // The passable height spans 1.5 blocks above the gate's base y, widened by slack on both
        // ends.
        if (y < gy - slack || y > gy + 1.5 + slack) return 0;
        return a1 > a0 ? 1 : -1;
    }

    enum Gate { RECEIVING, DELIVERY }

    enum Stage { OUTBOUND, RETURN }

    enum Step {
        STARTED,
        RESTARTED,
        COMMISSIONED,
        LOADED,
        COMPLETE,
        BUSY,
        START_AT_HOME,
        WRONG_GATE,
        TOO_CLOSE
    }

    /** What passing a gate does for a rider at the given stage of a trip (null: no trip). */
    static Step step(Gate gate, Stage stage, boolean sameRider, boolean commissioned, double distance) {
        // A different rider passing during a running trip is always BUSY, whatever the gate.
        if (stage != null && !sameRider) return Step.BUSY;
        if (gate == Gate.RECEIVING) {
            if (stage == null) return Step.STARTED;
            // Passing the receiving gate while outbound restarts the trip. Only a return stage
            // completes it.
            return stage == Stage.RETURN ? Step.COMPLETE : Step.RESTARTED;
        }
        if (stage == null) return Step.START_AT_HOME;
        if (stage == Stage.RETURN) return Step.WRONG_GATE;
        // The separation check only applies to an outbound arrival at the delivery gate. The first
        // such arrival commissions the route, and later ones load.
        if (distance < MIN_SEPARATION) return Step.TOO_CLOSE;
        return commissioned ? Step.LOADED : Step.COMMISSIONED;
    }
}
