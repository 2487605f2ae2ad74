package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Balance tables and set-effect rules of the era armour sets. */
class ArmorSetRulesTest {

    /** Every per-set table has one entry per set, in SETS order. */
    @Test
    void tablesMatchSets() {
        // Each set's row in every table is found by its index in SETS, so all the lengths must
        // agree.
        int n = ArmorSetRules.SETS.size();
        assertEquals(n, ArmorSetRules.AGES.length);
        assertEquals(n, ArmorSetRules.DEFENSE.length);
        assertEquals(n, ArmorSetRules.TOUGHNESS.length);
        assertEquals(n, ArmorSetRules.DURABILITY.length);
        assertEquals(n, ArmorSetRules.ENCHANTABILITY.length);
        // Every set has exactly four entries in DEFENSE.
        for (int[] slots : ArmorSetRules.DEFENSE) assertEquals(4, slots.length);
        assertEquals(1, ArmorSetRules.age("frontier"));
        assertEquals(5, ArmorSetRules.age("exotic"));
        assertEquals(4, ArmorSetRules.age("a7_potion_seller"));
        assertEquals(0, ArmorSetRules.age("leather"));
    }

    /** Worldwars guards against fire, advanced against explosions, and nothing else guards. */
    @Test
    void guardBySetAndSource() {
        assertEquals(0.25, ArmorSetRules.guard("worldwars", true, false));
        assertEquals(0.20, ArmorSetRules.guard("advanced", false, true));
        assertEquals(0.0, ArmorSetRules.guard("worldwars", false, true));
        assertEquals(0.0, ArmorSetRules.guard("advanced", true, false));
        assertEquals(0.0, ArmorSetRules.guard("modern", true, true));
    }

    /** The ward fires on a non-lethal hit leaving under 30% health, once off cooldown. */
    @Test
    void wardFiringCondition() {
        // 10 less 5 leaves 5 of 20, which is 25% and under 30%. The last two arguments gate the
        // cooldown: 100 against 100 passes, 99 does not.
        assertTrue(ArmorSetRules.wardFires(10, 20, 5, 100, 100));
        assertFalse(ArmorSetRules.wardFires(10, 20, 5, 99, 100));
        // 10 less 4 leaves 6 of 20, which is exactly 30%; the limit is strict.
        assertFalse(ArmorSetRules.wardFires(10, 20, 4, 100, 0));  // leaves exactly 30%
        assertFalse(ArmorSetRules.wardFires(10, 20, 10, 100, 0)); // lethal
    }

    /** The undo fraction cancels reducing factors in (-1, 0) and ignores the rest. */
    @Test
    void undoCancelsReductions() {
        // 1 / (0.8 × 0.5) − 1 = 1.5, the fraction that restores the reduced value.
        assertEquals(1.5, ArmorSetRules.undoTotal(-0.2, -0.5), 1e-12);
        // Only -0.2 lies in (-1, 0); 0.3, -1.0 and -2.0 are skipped, giving 1 / 0.8 − 1 = 0.25.
        assertEquals(0.25, ArmorSetRules.undoTotal(-0.2, 0.3, -1.0, -2.0), 1e-12);
        assertEquals(0.0, ArmorSetRules.undoTotal(0.5));
        assertEquals(0.0, ArmorSetRules.undoTotal());
        // undoBase gives the reduction's size (0.3), not the compounded 1 / 0.7 − 1.
        assertEquals(0.3, ArmorSetRules.undoBase(-0.3));
        assertEquals(0.0, ArmorSetRules.undoBase(0.3));
    }
}
