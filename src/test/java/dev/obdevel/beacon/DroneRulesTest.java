package dev.obdevel.beacon;

import static dev.obdevel.beacon.DroneRules.*;
import static dev.obdevel.beacon.DroneRules.Kind.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Drone flight schedules, recovery windows, potion use and charge arithmetic. */
class DroneRulesTest {

    /** A quarter turn about (8, 8) maps (x, z) to (16 - z, x); any int folds to 0..3 turns. */
    @Test
    void turnAndFacing() {
        assertArrayEquals(new double[]{-1.5, 1.5, 8}, turn(LAUNCH, 1));
        // Four turns give back LAUNCH, and -1 folds to 3 turns.
        assertArrayEquals(LAUNCH, turn(LAUNCH, 4));
        assertArrayEquals(turn(LAUNCH, 3), turn(LAUNCH, -1));
        // quarters shifts the index by two quarter turns: 0→2, 1→3, 2→0, 3→1.
        assertArrayEquals(new int[]{2, 3, 0, 1},
                new int[]{quarters(0), quarters(1), quarters(2), quarters(3)});
    }

    /** A sky drop falls clamp(2..40) / 0.4 ticks plus the landing pause, and is landed by its end. */
    @Test
    void skyDropLengthAndLanding() {
        // 24 / 0.4 = 60 + 12 pause = 72. 0 clamps to 2: 5 + 12 = 17. 100 clamps to 40: 100 + 12 =
        // 112.
        assertEquals(72, ticks(PACKAGE_DOWN_SKY, 24));
        assertEquals(17, ticks(PACKAGE_DOWN_SKY, 0));
        assertEquals(112, ticks(PACKAGE_DOWN_SKY, 100));
        for (int clear : new int[]{0, 24, 100}) {
            int end = ticks(PACKAGE_DOWN_SKY, clear);
            Frame f = frame(PACKAGE_DOWN_SKY, end, clear);
            assertEquals(LANDING[1], f.y(), 1e-9);
            assertFalse(f.rotors());
            assertEquals(0f, f.balloon(), 1e-6f);
        }
        // Needs the first flag and a clear of at least 24.
        assertTrue(skyRoute(true, 24));
        assertFalse(skyRoute(true, 23));
        assertFalse(skyRoute(false, 40));
    }

    /** Portals ramp over 12 ticks after opening and 8 before shutting, closed outside. */
    @Test
    void portalRampAndShrinkBeforeClose() {
        // Open 60, close 108. 66 is 6 of 12 ramp ticks → 0.5, and 104 is 4 of the last 8 → 0.5.
        assertEquals(0f, portal(59, 60, 108));
        assertEquals(0.5f, portal(66, 60, 108), 1e-6f);
        assertEquals(1f, portal(84, 60, 108));
        assertEquals(0.5f, portal(104, 60, 108), 1e-6f);
        // The outbound drone is gone at 100, before its portal closes at 108.
        assertEquals(0f, frame(RECOVERY_OUT, 100, 0).scale());
        assertTrue(frame(RECOVERY_OUT, 100, 0).portal() > 0);
    }

    /** A death can be recovered for 36000 ticks, never from the future; minutes round up. */
    @Test
    void recoveryWindow() {
        assertTrue(recoverable(100, 100));
        // The window's end is inclusive, so 100 + WINDOW still counts and one tick later does not.
        assertTrue(recoverable(100, 100 + WINDOW));
        assertFalse(recoverable(100, 101 + WINDOW));
        assertFalse(recoverable(100, 99));
        // Minutes round up: 36000 / 1200 = 30. 1201 ticks left → 2, and 1 tick left → 1.
        assertEquals(30, minutesLeft(0, 0));
        assertEquals(2, minutesLeft(0, WINDOW - 1201));
        assertEquals(1, minutesLeft(0, WINDOW - 1));
        assertEquals(0, minutesLeft(0, WINDOW));
    }

    /** Grave markers match any listed word, case-blind. */
    @Test
    void graveMarkers() {
        assertTrue(graveLike("gravestone:GRAVESTONE"));
        assertFalse(graveLike("minecraft:skeleton_skull"));
        assertFalse(graveLike(null));
    }

    /** The arm unfolds over 0..8, holds to 18, folds by 26, and is 0 outside. */
    @Test
    void armCycle() {
        assertEquals(0f, arm(-1));
        // 4 of 8 → 0.5; 22 is halfway through folding from 18 to 26.
        assertEquals(0.5f, arm(4), 1e-6f);
        assertEquals(1f, arm(8));
        assertEquals(0.5f, arm(22), 1e-6f);
        assertEquals(0f, arm(26), 1e-6f);
        assertEquals(0f, arm(27));
    }

    /** Thrown instant health heals; purely harmful thrown potions harm; drinks beat throws. */
    @Test
    void potionUse() {
        assertEquals(Use.NONE, use(false, true, 0, 0));
        assertEquals(Use.HEAL, use(true, true, 2, 0));
        assertEquals(Use.HARM, use(true, false, 1, 0));
        assertEquals(Use.NONE, use(true, false, 1, 1));
        assertEquals(Heal.NONE, heal(true, true, true, 1));
        assertEquals(Heal.NONE, heal(true, true, false, 0));
        assertEquals(Heal.DRINK, heal(true, true, true, 0));
        assertEquals(Heal.THROW, heal(false, true, true, 0));
        assertEquals(Heal.NONE, heal(false, false, true, 0));
    }

    /** Wounded means alive and below 40% of a positive max. */
    @Test
    void woundedThreshold() {
        // 40% of 20 is 8, and 8 is not below it. 0 health is dead, and a max of 0 is never
        // wounded.
        assertTrue(wounded(7.9f, 20));
        assertFalse(wounded(8f, 20));
        assertFalse(wounded(0f, 20));
        assertFalse(wounded(5f, 0));
    }

    /** Throws cost 4 (3 on the seller route), lingering three times that; drift does not lose a throw. */
    @Test
    void throwCosts() {
        // 4 × 3 = 12 lingering; 3 × 3 = 9 lingering on the seller route.
        assertEquals(12, throwCost(false, true));
        assertEquals(9, throwCost(true, true));
        assertEquals(3, throwCost(true, false));
        // 12 / 4 = 3. A charge a hair under 12 still counts 3, while 11.9 drops to 2.
        assertEquals(3, throwsLeft(12, false));
        assertEquals(3, throwsLeft(12 - 1e-12, false));
        assertEquals(2, throwsLeft(11.9, false));
        assertEquals(3, throwsLeft(9, true));
    }

    /** Charging tops up to full and returns the rest; cost is proportional to what is missing. */
    @Test
    void chargeAndRecharge() {
        // 50 of 60 needs 10, so 10 of 20 come back. A negative charge adds nothing.
        assertArrayEquals(new double[]{60, 10}, charge(50, 60, 20));
        assertArrayEquals(new double[]{50, 0}, charge(50, 60, -5));
        // 30 of 60 missing → 5. 1 of 60 missing rounds up to 1.
        assertEquals(5, rechargeCost(30, 60, 10));
        assertEquals(1, rechargeCost(59, 60, 10));
        assertEquals(0, rechargeCost(60, 60, 10));
    }
}
