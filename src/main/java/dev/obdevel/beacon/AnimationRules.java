package dev.obdevel.beacon;

final class AnimationRules {
    private AnimationRules() {}

    // Mixes the seed into a uniform value in [0,1).
    static double phase(long seed) {
        // Multiply and xorshift steps mix the bits; the top 53 bits are scaled by 2^-53, so the
        // result is always in [0,1).
        long h = seed * 0x9E3779B97F4A7C15L;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        return (h >>> 11) * 0x1.0p-53;
    }

    // Salted variant so each animation gets its own phase from the same seed.
    static double phase(long seed, int salt) {
        // Distinct salts give distinct seeds, so animations on the same block do not move in step.
        return phase(seed * 31L + salt * 7146057691288625177L);
    }

    static final double TAU = Math.PI * 2.0;
    static final int FLAG_STRIPS = 4;

    static double smooth(double x) {
        // Input is clamped to [0,1], so values outside that range hold at 0 or 1. The curve has
        // zero slope at both ends.
        x = Math.max(0.0, Math.min(1.0, x));
        return x * x * (3.0 - 2.0 * x);
    }

    static final double[] FLAG_SWING = {6.0, 9.0, 12.0, 15.0};

    // Incommensurate frequencies so the cloth never visibly repeats; the swing
    // grows along the strip chain.
    static double[] flag(double t, long seed) {
        double p = phase(seed) * TAU;
        double gust = 0.75 + 0.25 * Math.sin(TAU * t / 7.3 + p * 1.7);
        double[] out = new double[FLAG_STRIPS];
        // The loop bound matches FLAG_SWING's length and FLAG_STRIPS. Each strip lags the one
        // before by 0.9 rad, and only the last strip gets extra high-frequency flutter.
        for (int j = 0; j < FLAG_STRIPS; j++) {
            out[j] = gust * FLAG_SWING[j] * Math.sin(TAU * t * 0.55 + p - j * 0.9)
                    + (j == 3 ? 2.5 * Math.sin(TAU * t * 2.3 + p * 3.0) : 0.0);
        }
        return out;
    }

    static final double AZIMUTH_MIN = -110.0;
    static final double AZIMUTH_MAX = 50.0;
    static final double ELEVATION_MIN = -15.0;
    static final double ELEVATION_MAX = 20.0;

    static final double DISH_STEP = 9.0;
    static final double DISH_MOVE = 3.2;

    static final double PRESS_CYCLE = 4.0;
    static final double PRESS_TRAVEL = 2.6;

    static final double HOOK_SWING_X = 10.0;
    static final double HOOK_SWING_Z = 6.0;
    static final double RING_RISE = 0.7;

    // Two incommensurate sines per axis so the idle drift never visibly repeats,
    // amplitude growing with height and capped at 4.
    static double[] sway(double t, long seed, double height) {
        double p = phase(seed, 7) * TAU;
        double amp = Math.min(4.0, height * 0.35);
        return new double[]{
                amp * (0.7 * Math.sin(TAU * t * 0.31 + p) + 0.3 * Math.sin(TAU * t * 1.13 + p * 2.0)),
                amp * (0.7 * Math.sin(TAU * t * 0.23 + p * 1.3) + 0.3 * Math.sin(TAU * t * 0.97 + p * 0.5)),
        };
    }

    static double spin(double t, long seed, double period) {
        double turns = t / period + phase(seed, 3);
        // Keeps the fraction of a turn, so the angle stays in [0,360) however large t gets.
        turns -= Math.floor(turns);
        return turns * 360.0;
    }

    // Dwells on each quarter turn, then eases to the next one.
    static double index(double t, long seed, double period, double move, int direction) {
        double cycles = t / period + phase(seed, 5);
        long whole = (long) Math.floor(cycles);
        // Time since the cycle began, in the same units as period.
        double inCycle = (cycles - whole) * period;
        // The quarter count wraps every 4 cycles. The ease runs for the first `move` time units;
        // after that smooth stays at 1 until the next cycle.
        double quarters = (whole % 4) + smooth(inCycle / move);
        // Truncated remainder is negative for direction < 0; the double mod folds it back
        // into [0,360).
        return ((direction * quarters * 90.0 % 360.0) + 360.0) % 360.0;
    }

    static double bob(double t, long seed, double period, double amp, int salt) {
        return amp * Math.sin(TAU * t / period + phase(seed, salt) * TAU);
    }

    // Steps between pseudo-random azimuth and elevation targets, easing over the
    // first DISH_MOVE of each step.
    static double[] dish(double t, long seed) {
        double steps = t / DISH_STEP + phase(seed, 11);
        long k = (long) Math.floor(steps);
        // The ease runs for the first DISH_MOVE (3.2) of each 9-unit step, then holds at the new
        // target.
        double f = smooth((steps - k) * DISH_STEP / DISH_MOVE);
        // Moves from the previous step's target toward the current one. Both come from the step
        // number, so any t gives the same pose without stored state.
        return new double[]{
                target(seed, k - 1, 0, AZIMUTH_MIN, AZIMUTH_MAX)
                        + (target(seed, k, 0, AZIMUTH_MIN, AZIMUTH_MAX)
                        - target(seed, k - 1, 0, AZIMUTH_MIN, AZIMUTH_MAX)) * f,
                target(seed, k - 1, 1, ELEVATION_MIN, ELEVATION_MAX)
                        + (target(seed, k, 1, ELEVATION_MIN, ELEVATION_MAX)
                        - target(seed, k - 1, 1, ELEVATION_MIN, ELEVATION_MAX)) * f,
        };
    }

    static double target(long seed, long step, int axis, double min, double max) {
        // Each step and axis hashes to its own target inside [min, max).
        return min + (max - min) * phase(seed ^ (step * 2685821657736338717L), axis + 13);
    }

    static boolean flash(double t, long seed, double period, double on) {
        double c = t / period + phase(seed, 17);
        // Lit for the first `on` time units of each period; if `on` is at least `period`, it is
        // always lit.
        return c - Math.floor(c) < on / period;
    }

    // Height and width flicker independently.
    static double[] flicker(double t, long seed) {
        double p = phase(seed, 19) * TAU;
        double h = 1.0 + 0.12 * Math.sin(TAU * t * 1.7 + p)
                + 0.07 * Math.sin(TAU * t * 4.3 + p * 2.1)
                + 0.04 * Math.sin(TAU * t * 9.1 + p * 0.7);
        double w = 1.0 - 0.05 * Math.sin(TAU * t * 2.9 + p * 1.3)
                + 0.03 * Math.sin(TAU * t * 6.7 + p);
        return new double[]{h, w};
    }

    // Rests, presses down, holds, then returns, once per cycle.
    static double press(double t, long seed) {
        double c = t / PRESS_CYCLE + phase(seed, 23);
        // Position within the 4-unit cycle: rest until 1.6, press over 0.4, hold until 2.8, return
        // over 0.6, then rest until 4.0.
        double s = (c - Math.floor(c)) * PRESS_CYCLE;
        if (s < 1.6) return 0.0;
        if (s < 2.0) return smooth((s - 1.6) / 0.4);
        if (s < 2.8) return 1.0;
        if (s < 3.4) return 1.0 - smooth((s - 2.8) / 0.6);
        return 0.0;
    }

    // Swings back and forth by up to 28 degrees.
    static double stir(double t, long seed) {
        return 28.0 * Math.sin(TAU * t / 5.0 + phase(seed, 29) * TAU);
    }

    // Three slow oscillations with different periods.
    static double[] book(double t, long seed) {
        double p = phase(seed, 31) * TAU;
        return new double[]{
                0.6 * Math.sin(TAU * t / 3.2 + p),
                12.0 * Math.sin(TAU * t / 11.0 + p * 0.7),
                1.0 + 5.0 * Math.sin(TAU * t / 4.1 + p * 1.3),
        };
    }

    // Each emitter gets its own phase and brightness rate.
    static double[] spark(double t, long seed, int i) {
        double p = phase(seed, 37 + i) * TAU;
        return new double[]{
                0.5 * Math.sin(TAU * t / 2.3 + p),
                0.85 + 0.35 * Math.sin(TAU * t / (0.9 + 0.13 * i) + p * 2.0),
        };
    }

    // Swings on two axes with different periods.
    static double[] hook(double t, long seed) {
        double p = phase(seed, 41) * TAU;
        return new double[]{
                HOOK_SWING_X * Math.sin(TAU * t / 3.3 + p),
                HOOK_SWING_Z * Math.sin(TAU * t / 4.1 + p * 1.4),
        };
    }

    // Each further ring lags by a fixed phase offset.
    static double ringRise(double t, long seed, int ring) {
        return RING_RISE * Math.sin(TAU * t / 3.2 + phase(seed, 43) * TAU - ring * 0.9);
    }
}
