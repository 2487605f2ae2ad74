package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Fob requirements, prices, Mk discounts, seals and refusal order of tactical enchanting. */
class EnchantRulesTest {

    /** First level needs no fobs, the top level five, levels above max count as max. */
    @Test
    void fobsForLevels() {
        assertEquals(0, EnchantRules.fobsFor(1, 5));
        // Level 3 with a max of 1 counts as level 1, which needs no fobs.
        assertEquals(0, EnchantRules.fobsFor(3, 1));
        assertEquals(3, EnchantRules.fobsFor(2, 3));
        assertEquals(5, EnchantRules.fobsFor(3, 3));
        assertEquals(4, EnchantRules.fobsFor(3, 4));
        // 9 clamps to the max of 3, the same as fobsFor(3, 3).
        assertEquals(5, EnchantRules.fobsFor(9, 3));
    }

    /** The highest reachable level follows the fob thresholds and is never below 1. */
    @Test
    void maxLevelForFobs() {
        // Two fobs are short of level 2's three.
        assertEquals(1, EnchantRules.maxLevel(3, 2));
        assertEquals(2, EnchantRules.maxLevel(3, 3));
        assertEquals(3, EnchantRules.maxLevel(3, 5));
        assertEquals(1, EnchantRules.maxLevel(1, 0));
    }

    /** Base by rarity × level × treasure × pack; levels below one price as one. */
    @Test
    void price() {
        assertEquals(80, EnchantRules.price(EnchantRules.Rarity.RARE, 2, true));
        assertEquals(160, EnchantRules.price(EnchantRules.Rarity.VERY_RARE, 5, false));
        // Level 0 is priced as level 1.
        assertEquals(8, EnchantRules.price(EnchantRules.Rarity.COMMON, 0, false));
    }

    /** Mk discounts round down, clamp the tier to 0..3, and never go below 1. */
    @Test
    void discounted() {
        assertEquals(83, EnchantRules.discounted(100, 1));
        assertEquals(67, EnchantRules.discounted(100, 2));
        // Tier 9 clamps to 3 and -1 to 0. A price of 1 stays 1 at any tier.
        assertEquals(50, EnchantRules.discounted(100, 9));
        assertEquals(100, EnchantRules.discounted(100, -1));
        assertEquals(1, EnchantRules.discounted(1, 3));
    }

    /** Soul speed and swift sneak unlock a level per seal; other treasure unlocks fully with one. */
    @Test
    void seals() {
        assertEquals(0, EnchantRules.unlockedLevel("minecraft:mending", 0, 1));
        assertEquals(1, EnchantRules.unlockedLevel("minecraft:mending", 1, 1));
        assertEquals(2, EnchantRules.unlockedLevel("minecraft:soul_speed", 2, 3));
        // Seven seals still stop at the max of 3.
        assertEquals(3, EnchantRules.unlockedLevel("minecraft:swift_sneak", 7, 3));
        assertEquals(1, EnchantRules.sealsForNext("minecraft:soul_speed", 2, 3));
        assertEquals(0, EnchantRules.sealsForNext("minecraft:soul_speed", 3, 3));
        assertEquals(1, EnchantRules.sealsForNext("minecraft:mending", 0, 1));
    }

    /** The first failing check is reported, in documented order; null when the level can be taken. */
    @Test
    void problemOrder() {
        // Each line makes the previous failing check pass. The last line is a treasure level with
        // 2 seals for level 2, which is accepted.
        assertEquals("applies", EnchantRules.problem(false, false, true, 0, 9, 3, 9, 0));
        assertEquals("conflict", EnchantRules.problem(true, false, true, 0, 9, 3, 9, 0));
        assertEquals("seal", EnchantRules.problem(true, true, true, 0, 2, 3, 9, 0));
        assertEquals("seal_level", EnchantRules.problem(true, true, true, 1, 2, 3, 9, 0));
        assertEquals("max", EnchantRules.problem(true, true, false, 0, 4, 3, 9, 0));
        assertEquals("have", EnchantRules.problem(true, true, false, 0, 2, 3, 2, 0));
        assertEquals("fobs", EnchantRules.problem(true, true, false, 0, 2, 3, 1, 2));
        assertNull(EnchantRules.problem(true, true, false, 0, 2, 3, 1, 3));
        assertNull(EnchantRules.problem(true, true, true, 2, 2, 3, 0, 3));
    }
}
