package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Brewing tiers, durations, sweetener costs and jar refusals. */
class DrinkRulesTest {

    /** MK2..MK4 mix one to three effects, lattes cap at two, anything else is MK1. */
    @Test
    void tiersAndLatteCap() {
        assertEquals(new DrinkRules.Tier(4, 3, 3), DrinkRules.tier(4));
        // A tier outside 2..4 falls back to MK1.
        assertEquals(new DrinkRules.Tier(1, 0, 0), DrinkRules.tier(7));
        assertFalse(DrinkRules.tier(0).mixing());
        assertEquals(2, DrinkRules.latteEffects(4));
        assertEquals(1, DrinkRules.latteEffects(2));
        assertEquals(0, DrinkRules.latteEffects(1));
    }

    /** Steps are clamped to 0..2: 10 to 30 minutes, 1000 sweetener per step. */
    @Test
    void durationAndSweetenerClampSteps() {
        // -1 clamps to step 0: 12000 ticks = 10 minutes at 20 ticks a second. 5 clamps to 2: 36000
        // = 30 minutes.
        assertEquals(12000, DrinkRules.duration(-1));
        assertEquals(24000, DrinkRules.duration(1));
        assertEquals(36000, DrinkRules.duration(5));
        // -3 clamps to 0 steps = 0; 9 clamps to 2 steps = 2000.
        assertEquals(0, DrinkRules.sweetenerCost(-3));
        assertEquals(2000, DrinkRules.sweetenerCost(9));
        assertEquals(250, DrinkRules.sweetener(0));
        assertEquals(750, DrinkRules.sweetener(1));
    }

    /** The first failing check names the refusal; an acceptable jar gets an empty reason. */
    @Test
    void refusalOrder() {
        // Each line clears the previous failing check, so the next check in order is the one
        // reported.
        assertEquals("thrown", DrinkRules.refusal(false, 0, true, false, true, true));
        assertEquals("plain", DrinkRules.refusal(true, 0, true, false, true, true));
        assertEquals("multi", DrinkRules.refusal(true, 2, true, false, true, true));
        assertEquals("regeneration", DrinkRules.refusal(true, 1, true, false, true, true));
        assertEquals("harmful", DrinkRules.refusal(true, 1, false, false, true, true));
        assertEquals("instant", DrinkRules.refusal(true, 1, false, true, true, true));
        assertEquals("duplicate", DrinkRules.refusal(true, 1, false, true, false, true));
        assertEquals("", DrinkRules.refusal(true, 1, false, true, false, false));
    }

    /** The break guard starts above 256 bottles; minutes round down. */
    @Test
    void guardAndMinutesBoundaries() {
        // 256 is the last unguarded count.
        assertFalse(DrinkRules.guarded(256));
        assertTrue(DrinkRules.guarded(257));
        // 1200 ticks make a minute, so 1199 ticks round down to 0.
        assertEquals(0, DrinkRules.minutes(1199));
        assertEquals(1, DrinkRules.minutes(1200));
    }
}
