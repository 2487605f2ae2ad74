package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Stateless block animations: phases, easing, turning, pressing and stepping schedules. */
class AnimationRulesTest {

    private static final long SEED = 123456789L;

    /** Phases are deterministic, in [0,1), and differ by salt. */
    @Test
    void phaseRangeAndSalt() {
        // The seeds include 0, -1 and Long.MIN_VALUE, where a sign or overflow slip would push a
        // phase outside [0,1).
        for (long s : new long[]{0, -1, Long.MIN_VALUE, SEED}) {
            double p = AnimationRules.phase(s);
            assertTrue(p >= 0 && p < 1, "phase of " + s);
            // The same seed always gives the same phase, so no state is kept between calls.
            assertEquals(p, AnimationRules.phase(s));
        }
        assertNotEquals(AnimationRules.phase(SEED, 3), AnimationRules.phase(SEED, 5));
    }

    /** Spin and index angles stay in [0,360) for any time and direction. */
    @Test
    void anglesStayInRange() {
        // Negative and very large times must still wrap into range.
        for (double t : new double[]{0, 1.7, 1e9, -35.2}) {
            double spin = AnimationRules.spin(t, SEED, 4);
            assertTrue(spin >= 0 && spin < 360, "spin at " + t);
            for (int dir : new int[]{1, -1}) {
                double a = AnimationRules.index(t, SEED, 5, 1, dir);
                assertTrue(a >= 0 && a < 360, "index at " + t);
            }
        }
    }

    /** Index dwells on the next quarter turn after the move and joins up across cycle boundaries. */
    @Test
    void indexDwellsAndIsContinuous() {
        // The test assumes index shifts time by phase(SEED, 5) periods.
        double period = 5, move = 1, ph = AnimationRules.phase(SEED, 5);
        for (int k = 1; k <= 8; k++) {
            // Halfway through cycle k, well after the 1-unit move, the index is dwelling.
            double dwell = AnimationRules.index((k - ph + 0.5) * period, SEED, period, move, 1);
            // For example, k = 1 gives 180, k = 2 gives 270, k = 3 gives 0 and k = 4 gives 90.
            assertEquals((k % 4 + 1) * 90 % 360, dwell, 1e-9);
            double start = (k - ph) * period;
            // Angles just before and after a cycle start are compared modulo 360, so the wrap from
            // 360 to 0 is not a jump.
            assertEquals(AnimationRules.index(start - 1e-7, SEED, period, move, 1) % 360,
                    AnimationRules.index(start + 1e-7, SEED, period, move, 1) % 360, 1e-3);
        }
        // Turning backwards, cycle 1 dwells at 180.
        double back = AnimationRules.index((1 - ph + 0.5) * period, SEED, period, move, -1);
        assertEquals(180, back, 1e-9);
    }

    /** The press rests, presses over 1.6..2.0, holds to 2.8, returns by 3.4, then rests. */
    @Test
    void pressSchedule() {
        double ph = AnimationRules.phase(SEED, 23);
        double[] at = {1.0, 1.8, 2.7, 3.1, 3.7};
        // 1.8 and 3.1 are the midpoints of the press and return ramps, hence 0.5.
        double[] want = {0, 0.5, 1, 0.5, 0};
        for (int i = 0; i < at.length; i++) {
            // Each sample is at[i] time units into cycle 3, after the cycle is shifted by
            // phase(SEED, 23).
            double t = (3 - ph) * AnimationRules.PRESS_CYCLE + at[i];
            assertEquals(want[i], AnimationRules.press(t, SEED), 1e-6, "press at " + at[i]);
        }
    }

    /** The dish stays inside its arcs and does not jump between steps. */
    @Test
    void dishInRangeAndContinuous() {
        double ph = AnimationRules.phase(SEED, 11);
        for (int k = 1; k <= 6; k++) {
            // Step boundaries are offset by phase(SEED, 11) steps, so both angles are sampled just
            // either side of each boundary.
            double start = (k - ph) * AnimationRules.DISH_STEP;
            double[] before = AnimationRules.dish(start - 1e-7, SEED);
            double[] after = AnimationRules.dish(start + 1e-7, SEED);
            assertEquals(before[0], after[0], 1e-3);
            assertEquals(before[1], after[1], 1e-3);
            // The range is checked 1.6 into each step. The upper bounds are exclusive.
            double[] mid = AnimationRules.dish(start + 1.6, SEED);
            assertTrue(mid[0] >= AnimationRules.AZIMUTH_MIN && mid[0] < AnimationRules.AZIMUTH_MAX);
            assertTrue(mid[1] >= AnimationRules.ELEVATION_MIN && mid[1] < AnimationRules.ELEVATION_MAX);
        }
    }
}
