package dev.obdevel.beacon;

import java.util.List;

/**
 * Shared enchanting rules: fob requirements, prices, Mk discounts and
 * treasure seals.
 *
 * <p>A level needs {@code ceil(5 × (level − 1) / (maxLevel − 1))} fobs: the
 * first level needs none and the top level of any enchantment needs 5.
 */
final class EnchantRules {

    private EnchantRules() {
    }

    /** Fobs needed for a level. Levels below two, or single-level enchantments, need none. */
    static int fobsFor(int level, int max) {
        // Single-level enchantments are handled here, which also avoids dividing by zero below.
        if (max <= 1 || level <= 1) {
            return 0;
        }
        // Levels above max are treated as max, so the result never goes above 5.
        int l = Math.min(level, max);
        // For max 3: level 2 needs ceil(2.5) = 3 fobs and level 3 needs 5.
        return (int) Math.ceil((5.0 * (l - 1)) / (max - 1));
    }

    /** Highest level reachable with a fob count; never below 1. */
    static int maxLevel(int max, int activeFobs) {
        int best = 1;
        // fobsFor never decreases as the level rises, so the last level that passes is the highest
        // one reachable.
        for (int l = 2; l <= max; l++) {
            if (fobsFor(l, max) <= activeFobs) {
                best = l;
            }
        }
        return best;
    }

    /** Rarity tiers, indexing {@link #PER_LEVEL_BASE}. */
    enum Rarity { COMMON, UNCOMMON, RARE, VERY_RARE }

    // Base energy per level by rarity.
    static final int[] PER_LEVEL_BASE = {4, 6, 10, 16};
    static final int TREASURE_FACTOR = 2;
    /** Multiplier applied to every price. */
    static final int PACK_FACTOR = 2;

    /**
     * The energy price of one level. Levels below one are priced as level one.
     */
    static int price(Rarity rarity, int level, boolean treasure) {
        // A rare treasure level 2 costs 10 × 2 × 2 × 2 = 80, before any Mk discount.
        return PER_LEVEL_BASE[rarity.ordinal()] * Math.max(1, level)
                * (treasure ? TREASURE_FACTOR : 1) * PACK_FACTOR;
    }

    // --- Roman numerals and Mk discounts -------------------------------------

    /** Levels are shown as numerals; numbers past these show as digits. */
    static final String[] ROMAN = {"I", "II", "III", "IV", "V", "VI", "VII"};
    static String roman(int n) {
        // Zero and negative numbers fall through to digits as well.
        return n >= 1 && n <= ROMAN.length ? ROMAN[n - 1] : String.valueOf(n);
    }

    static final int MAX_MK = 3;

    /** Percent price reduction per Mk tier; index 0 is no discount. */
    static final int[] DISCOUNT = {0, 17, 33, 50};

    /** The price after the Mk discount, never below 1. */
    static int discounted(int price, int mk) {
        // Out-of-range tiers are clamped to 0..3 before the DISCOUNT lookup.
        int d = DISCOUNT[Math.max(0, Math.min(MAX_MK, mk))];
        // Integer division rounds down: 100 at tier 1 gives 100 × 83 / 100 = 83.
        return Math.max(1, price * (100 - d) / 100);
    }

    // --- Treasure ------------------------------------------------------------

    /** Treasure enchantments, unlocked with seals. */
    static final List<String> TREASURE = List.of(
            "minecraft:mending", "minecraft:frost_walker",
            "minecraft:soul_speed", "minecraft:swift_sneak");

    /** Treasure enchantments unlocked one level per seal. */
    static final List<String> SEALED_LEVELS = List.of(
            "minecraft:soul_speed", "minecraft:swift_sneak");

    /**
     * The highest level unlocked by a seal count. Enchantments in
     * {@link #SEALED_LEVELS} unlock one level per seal; the others unlock
     * fully with one seal.
     */
    static int unlockedLevel(String id, int seals, int max) {
        // No seals means nothing is unlocked, even for single-level treasure.
        if (seals <= 0) {
            return 0;
        }
        // Soul speed with 2 seals and max 3 unlocks up to II; mending unlocks fully with any one
        // seal.
        return SEALED_LEVELS.contains(id) ? Math.min(max, seals) : max;
    }

    /** Seals the next unlock costs: one, or zero once fully unlocked. */
    static int sealsForNext(String id, int seals, int max) {
        return unlockedLevel(id, seals, max) >= max ? 0 : 1;
    }

    /**
     * Why a level cannot be taken, or {@code null} when it can. The checks run
     * in order and the first failing one is returned.
     */
    static String problem(boolean applies, boolean compatible, boolean treasure,
                          int unlocked, int level, int max, int have, int activeFobs) {
        if (!applies) {
            return "applies";
        }
        if (!compatible) {
            return "conflict";
        }
        if (treasure && unlocked < level) {
            // "seal" when nothing is unlocked yet, "seal_level" when some levels are.
            return unlocked <= 0 ? "seal" : "seal_level";
        }
        if (level > max) {
            return "max";
        }
        // Levels at or below the level the item already has are refused; only higher levels count.
        if (have >= level) {
            return "have";
        }
        if (fobsFor(level, max) > activeFobs) {
            return "fobs";
        }
        return null;
    }
}
