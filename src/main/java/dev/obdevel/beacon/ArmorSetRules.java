package dev.obdevel.beacon;

import java.util.List;

/**
 * The Minecraft-free balance numbers and logic for the era armour sets. {@link ArmorSetMaterials}
 * reads the per-set stats from here.
 *
 * The tables below are indexed in the order of {@link #SETS}.
 */
final class ArmorSetRules {

    private ArmorSetRules() {}

    // ----- set identity -----------------------------------------------------------------------

    static final List<String> SETS = List.of(
            "frontier", "worldwars", "modern", "advanced", "exotic", "d7_fire_support", "a7_potion_seller");

    /** Age bracket per set: frontier 1 .. exotic 5; the d7 and a7 sets sit at 4. */
    static final int[] AGES = {1, 2, 3, 4, 5, 4, 4};

    // ----- the armour of each set -------------------------------------------------------------

    // per set: {helmet, chestplate, leggings, boots}
    static final int[][] DEFENSE = {
            {2, 6, 5, 2}, // frontier
            {2, 6, 6, 2}, // worldwars
            {3, 8, 6, 3}, // modern
            {3, 8, 6, 3}, // advanced
            {3, 8, 6, 3}, // exotic
            {2, 6, 5, 2}, // d7 fire support
            {2, 6, 5, 2}  // a7 potion seller
    };
    /**
     * Toughness and enchantability each need one entry per set, in SETS order.
     */
    static final float[] TOUGHNESS = {0.0f, 1.0f, 2.0f, 2.0f, 2.0f, 2.0f, 2.0f};
    static final int[] DURABILITY = {15, 20, 33, 33, 33, 15, 15}; // multiplied by the per-slot base
    static final int[] ENCHANTABILITY = {9, 9, 10, 10, 10, 9, 9};

    // ----- set effect tuning ------------------------------------------------------------------

    /** +15% draw speed. */
    static final double QUICK_DRAW = 0.15;
    /** +10% horse move speed. */
    static final double HORSE_SPEED = 0.10;
    /** +10% gun damage. */
    static final double GUN_DAMAGE = 0.10;
    /** +20% melee damage. */
    static final double BASH = 0.20;
    /** +15% fire rate. */
    static final double FIRE_RATE = 0.15;

    /** worldwars: fire damage guard. */
    static final double FIRE_GUARD = 0.25;

    /** advanced: blast damage guard. */
    static final double BLAST_GUARD = 0.20;

    /** The ward fires below this fraction of max health. */
    static final double WARD_BELOW = 0.30;
    /** Push radius of the ward (blocks). */
    static final double WARD_RADIUS = 6.0;
    /** Push velocity magnitude of the ward. */
    static final double WARD_PUSH = 1.4;
    /** Ward cooldown (ticks). */
    static final int WARD_COOLDOWN = 1200;
    /** The ward's absorption lasts this long (10 s). */
    static final int WARD_ABSORPTION_TICKS = 200;
    /**
     * Absorption II gives 4 extra hearts, 8 health, for WARD_ABSORPTION_TICKS.
     */
    static final int WARD_ABSORPTION_LEVEL = 1; // amplifier 1 = Absorption II
    /** Exotic: +4 max health. */
    static final int EXOTIC_HEALTH = 4;
    static final double PILOT_CHARGE = 1.5;
    static final double PILOT_SPEED = 0.2;

    // ----- pure helpers ------------------------------------------------------------------------

    /**
     * Damage guard a set grants for the given damage source: worldwars against fire, advanced
     * against explosions. 0 when the set does not guard that source.
     */
    static double guard(String set, boolean isFire, boolean isExplosion) {
        if (isFire && "worldwars".equals(set)) return FIRE_GUARD;
        if (isExplosion && "advanced".equals(set)) return BLAST_GUARD;
        return 0.0;
    }

    /** Age bracket of a set key; 0 for anything that is not a set. */
    static int age(String set) {
        int i = SETS.indexOf(set);
        return i < 0 ? 0 : AGES[i];
    }

    /** The ward's firing condition: a non-lethal hit leaving health below 30% of max, off cooldown. */
    static boolean wardFires(float health, float maxHealth, float incomingDamage, long now, long readyAt) {
        float left = health - incomingDamage;
        // A lethal hit (left <= 0) never fires the ward. Example: 20 max health, 10 health, 5
        // damage leaves 5 < 6, so the ward fires once now reaches readyAt.
        return left > 0 && left < maxHealth * WARD_BELOW && now >= readyAt;
    }

    /**
     * The extra fraction that cancels the given reducing factors: multiplies (1 + t) for every
     * factor in (-1, 0) and returns 1 / product - 1, or 0 when nothing reduces.
     */
    static double undoTotal(double... totalFactors) {
        double f = 1.0;
        for (double t : totalFactors) {
            // Factors of -1 or lower would make the product zero or negative, so they are skipped
            // rather than cancelled.
            if (t < 0 && t > -1.0) f *= (1.0 + t);
        }
        if (f >= 1.0) return 0.0;
        // Example: factors -0.2 and -0.5 give f = 0.8 * 0.5 = 0.4, and 1 / 0.4 - 1 = 1.5, so +150%
        // restores the original value.
        return 1.0 / f - 1.0;
    }

    /** The amount that cancels a negative base share; 0 when the share is not negative. */
    static double undoBase(double baseShare) {
        return baseShare < 0 ? -baseShare : 0.0;
    }

}
