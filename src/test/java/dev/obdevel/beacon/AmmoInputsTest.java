package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Cartridge case and propellant counts for ammo recipes. */
class AmmoInputsTest {

    /** Only the id path after the first colon marks special ammo, case-blind. */
    @Test
    void specialChecksThePathOnly() {
        // An upper-case path still counts as special.
        assertTrue(AmmoInputs.special("tacz:FLARE_round"));
        // With no colon, the whole string is the path.
        assertTrue(AmmoInputs.special("medkit"));
        // "flare" in the namespace does not make the ammo special.
        assertFalse(AmmoInputs.special("flare_mod:bullet"));
        assertFalse(AmmoInputs.special(null));
    }

    /** Normal ammo rounds up to lots and adds the 6/5 markup; special ammo takes one casing per lot. */
    @Test
    void casingsPerLot() {
        assertEquals(4, AmmoInputs.casings(17, "mod:rifle"));
        // Special lots are 8 rounds: 8 take one casing, 9 take two, 17 take three.
        assertEquals(3, AmmoInputs.casings(17, "mod:flare"));
        assertEquals(1, AmmoInputs.casings(8, "mod:flare"));
        assertEquals(2, AmmoInputs.casings(9, "mod:flare"));
        // A batch of zero or less still counts as one lot.
        assertEquals(2, AmmoInputs.casings(0, "mod:rifle"));
        assertEquals(1, AmmoInputs.casings(-5, "mod:flare"));
    }

    /** Propellant is two per 16-round lot, one per lot for special ammo. */
    @Test
    void propellantPerLot() {
        assertEquals(2, AmmoInputs.propellant(16, "mod:rifle"));
        // 17 rounds are two 16-round lots, at two each.
        assertEquals(4, AmmoInputs.propellant(17, "mod:rifle"));
        // Water is special here: two lots at one each.
        assertEquals(2, AmmoInputs.propellant(17, "mod:water"));
        assertEquals(2, AmmoInputs.propellant(0, "mod:rifle"));
    }
}
