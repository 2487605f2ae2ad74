package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

/** MRE packing: totals, the nutrition limit, distinct foods, stacking and the stored modifier. */
class MreRulesTest {

    /** Nutrition sums uncapped; saturation sums nutrition × modifier × 2, capped at 20. */
    @Test
    void sumCapsSaturationOnly() {
        // Saturation is nutrition × modifier × 2: 5 × 0.6 × 2 = 6.
        MreRules.Totals bread = MreRules.sum(List.of(new MreRules.Food(5, 0.6f)));
        assertEquals(5, bread.nutrition());
        assertEquals(6f, bread.saturation(), 1e-5f);
        // Nutrition 8 + 8 + 6 = 22 is kept uncapped and makes the totals invalid. Saturation 12.8
        // + 12.8 + 7.2 = 32.8 is capped to 20.
        MreRules.Totals big = MreRules.sum(List.of(new MreRules.Food(8, 0.8f), new MreRules.Food(8, 0.8f),
                new MreRules.Food(6, 0.6f)));
        assertEquals(22, big.nutrition());
        assertEquals(20f, big.saturation());
        assertFalse(big.valid());
        assertEquals(0, MreRules.sum(List.of()).nutrition());
    }

    /** Nutrition fits up to 20 in total; negative additions are refused. */
    @Test
    void fits() {
        // Up to 20 in total fits: 15 + 5 = 20 passes, and 15 + 6 = 21 does not.
        assertTrue(MreRules.fits(15, 5));
        assertFalse(MreRules.fits(15, 6));
        assertFalse(MreRules.fits(0, -1));
    }

    /** Any repeated kind fails the one-of-everything rule. */
    @Test
    void allDifferent() {
        assertTrue(MreRules.allDifferent(List.of("bread", "apple")));
        assertFalse(MreRules.allDifferent(List.of("bread", "apple", "bread")));
    }

    /** The stored modifier never gives back more saturation than packed, and lands close to it. */
    @Test
    void modifierNeverOvershoots() {
        // Zero nutrition gives modifier 0 instead of a division by zero.
        assertEquals(0f, MreRules.modifier(0, 6f));
        // The cases include 20 nutrition with 0.1 saturation, where rounding the stored modifier
        // up would overshoot.
        int[] nutrition = {5, 3, 3, 20, 13};
        float[] saturation = {6f, 1.6f, 3.3f, 0.1f, 11.3f};
        for (int i = 0; i < nutrition.length; i++) {
            float got = MreRules.saturation(nutrition[i], MreRules.modifier(nutrition[i], saturation[i]));
            assertTrue(got <= saturation[i], "overshoot at " + i);
            assertEquals(saturation[i], got, 1e-5f);
        }
    }

    /** Empty output takes anything; otherwise only equal totals below a full stack. */
    @Test
    void outputTakes() {
        MreRules.Totals made = new MreRules.Totals(10, 12f);
        assertTrue(MreRules.outputTakes(null, 0, made));
        // 63 leaves room below a full stack of 64. At 64, or with any differing total such as
        // 12.5, the output is refused.
        assertTrue(MreRules.outputTakes(new MreRules.Totals(10, 12f), 63, made));
        assertFalse(MreRules.outputTakes(new MreRules.Totals(10, 12f), 64, made));
        assertFalse(MreRules.outputTakes(new MreRules.Totals(10, 12.5f), 1, made));
        // An empty output with a count of 1 is refused.
        assertFalse(MreRules.outputTakes(null, 1, made));
    }

    /** Two places, trailing zeros and stop trimmed, whole numbers keep their zeros. */
    @Test
    void number() {
        assertEquals("20", MreRules.number(20f));
        assertEquals("1.5", MreRules.number(1.5f));
        assertEquals("1.25", MreRules.number(1.25f));
        // 0.001 rounds to 0.00, and trimming leaves "0".
        assertEquals("0", MreRules.number(0.001f));
    }
}
