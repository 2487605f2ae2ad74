package dev.obdevel.beacon;

/** Pure rules of the Supply Catapult: values, the seller's gates, the swing's timing and
 * the throw's geometry. */
final class CatapultRules {

    private CatapultRules() {
    }

    // --- Values -----------------------------------------------------------------------

    /** The research level the seller needs. */
    static final int SELLER_LEVEL = RouteRules.MAX_LEVEL;

    /** One lot's worth: the value of the level-5 tier. */
    static final double LOT_VALUE = RouteRules.TIER_VALUE[5];

    /** The order sizes offered, in lots. */
    static final int[] LOTS = {1, 4};

    /** The queue's cap. */
    static final int MAX_QUEUE = 4;

    /** Items per lot of the given loot: the lot's worth in that loot, at least one. */
    static int lotSize(RouteRules.Loot loot) {
        // For example, LOT_VALUE 100 with a loot value of 30 gives round(3.33) = 3 items; a loot
        // worth more than the lot still gives 1.
        return Math.max(1, (int) Math.round(LOT_VALUE / loot.value()));
    }

    static int price(int lots) {
        // A negative lot count is clamped to 0, so it costs nothing.
        return Math.max(0, lots) * Economy.sellerLotPrice();
    }

    // --- The seller's gates -----------------------------------------------------------

    /** Why the seller is closed, or null when it serves. */
    static String closed(boolean activated, int level, boolean enabled, boolean planted) {
        // The checks run in a fixed order and the first failing gate is the one reported: base,
        // then down, then research, then catapult.
        if (!planted) return "base";
        if (!activated) return "down";
        if (level < SELLER_LEVEL) return "research";
        if (!enabled) return "catapult";
        return null;
    }

    // --- The swing: accelerate to the stop, hold briefly, ease back to rest -----------

    /** Ticks of the up-stroke. */
    static final int THROW_TICKS = 4;
    /** The dwell at the stop. */
    static final int HOLD_TICKS = 6;
    /** Ticks of the ease back to rest. */
    static final int RELOAD_TICKS = 40;
    /**
     * One full swing takes 4 + 6 + 40 = 50 ticks.
     */
    static final int CYCLE = THROW_TICKS + HOLD_TICKS + RELOAD_TICKS;

    /** The arm's pitch at the stop and at release, degrees (negative = raised). */
    static final float STOP_DEGREES = -88f;
    static final float RELEASE_DEGREES = -45f;

    /** The swing tick on which the supply leaves the cup. */
    static final int RELEASE_TICK = 3;

    /** Ticks the aim must hold steady before a throw. */
    static final int SETTLE_TICKS = RELOAD_TICKS / 4;

    /** The arm's angle (degrees, negative = raised) at {@code t} ticks into the swing:
     * eased up to the stop, held there briefly, eased back to rest. */
    static float armAngle(float t) {
        // Outside the swing the arm is at rest, so 0 is returned for the idle value and for any
        // time past the cycle.
        if (t <= 0 || t >= CYCLE) return 0;
        if (t < THROW_TICKS) {
            float k = t / THROW_TICKS;
            // Quadratic ease-in up to the stop.
            return STOP_DEGREES * k * k;
        }
        // After this subtraction, t is measured from the end of the hold; a negative t means the
        // arm is still in the 6-tick hold.
        t -= THROW_TICKS + HOLD_TICKS;
        if (t < 0) return STOP_DEGREES;
        t /= (float) RELOAD_TICKS;
        // The smoothstep curve 3t^2 - 2t^3 makes the return ease in and ease out; at t = 0.5 the
        // arm sits at -44 degrees.
        t = t * t * (3 - 2 * t);
        return STOP_DEGREES * (1 - t);
    }

    // --- The throw --------------------------------------------------------------------

    /** Ticks a thrown supply spends in the air. */
    static final int FLIGHT_TICKS = SupportRules.supplyTicks(true);

    /** The cup's centre with the arm at rest, in model pixels. */
    static final double CUP_X = 8.0;
    static final double CUP_Y = 26.9;
    static final double CUP_Z = 15.6;

    /** The yaw pivot (the block's centre), in model pixels. */
    static final double PIVOT_X = 8.0;
    static final double PIVOT_Z = 8.0;

    /** The tick to spawn a supply due at {@code due}: one thrown from outside starts early by
     * its travel over {@code clear} at 0.4 per tick. */
    static long spawnAt(long due, int clear, boolean outside) {
        // For example, with clear = 10 the spawn comes ceil(25) = 25 ticks before due.
        return outside ? due - (int) Math.ceil(clear / 0.4) : due;
    }

    /** What a motion step reports. */
    enum Event {
        NONE,
        LOADED,
        THROW,
        RELEASE
    }

    /** The catapult's turning and throwing state, stepped once a tick. */
    static final class Motion {
        /** Current and previous-tick yaw, degrees. */
        float yaw, prevYaw;
        /** The yaw being turned toward, and the turning speed. */
        float target, speed;
        /** The yaw turned back to when idle. */
        float rest;
        /** Ticks into the current throw, or -1 when not throwing. */
        int throwAge = -1;
        /** Consecutive ticks the aim has held steady. */
        int settled;
        /** Whether a supply sits in the cup. */
        boolean loaded;
        /** Scratch {yaw, speed} pair for the spin step. */
        private final float[] motor = new float[2];

        Motion(float rest) {
            this.rest = rest;
            target = rest;
            prevYaw = rest;
            yaw = rest;
        }

        boolean throwing() {
            return throwAge >= 0;
        }

        boolean ready() {
            // The aim counts as settled within 0.6 degrees of the target and under 0.2 speed.
            return Math.abs(target - yaw) < 0.6f && Math.abs(speed) < 0.2f;
        }

        /** Aim at {@code goal} by the shortest turn. */
        void aim(float goal) {
            float diff = goal - yaw;
            // This wraps the difference into [-180, 180), so a goal of 350 from a yaw of 10 gives
            // -20, not +340.
            diff = (diff % 360f + 540f) % 360f - 180f;
            target = yaw + diff;
        }

        float armAngle(float partial) {
            return throwAge < 0 ? 0 : CatapultRules.armAngle(throwAge + partial);
        }

        /** Advance one tick: turn toward the aim, run any throw in progress, and start a
         * throw once a loaded cup has held its aim for {@link #SETTLE_TICKS}. */
        Event step(boolean box, float goal) {
            prevYaw = yaw;
            motor[0] = yaw;
            motor[1] = speed;
            SupportCannon.spin(motor, target, 0.8f);
            yaw = motor[0];
            speed = motor[1];
            // While a throw runs, the aim and the loaded state are frozen; RELEASE fires once, on
            // tick 3, and the throw ends at CYCLE.
            if (throwAge >= 0) {
                throwAge++;
                if (throwAge == RELEASE_TICK) return Event.RELEASE;
                if (throwAge >= CYCLE) throwAge = -1;
                return Event.NONE;
            }
            // An empty cup resets the loaded state and the settle count and turns the catapult
            // back to its rest yaw.
            if (!box) {
                loaded = false;
                settled = 0;
                aim(rest);
                return Event.NONE;
            }
            Event event = Event.NONE;
            if (!loaded) {
                loaded = true;
                event = Event.LOADED;
            }
            aim(goal);
            // Any unsteady tick resets the count, so the ticks must be consecutive.
            settled = ready() ? settled + 1 : 0;
            // LOADED is dropped in favour of THROW only if both happen on the same tick.
            if (settled >= SETTLE_TICKS) {
                settled = 0;
                throwAge = 0;
                return Event.THROW;
            }
            return event;
        }
    }

    /** The idle yaw for a catapult placed by a player facing {@code playerYRot}: turned to
     * face the player, snapped to a quarter turn, wrapped into [-180, 180). */
    static float restFor(float playerYRot) {
        float yaw = 180f - playerYRot;
        // For example, playerYRot 30 gives 150, which snaps to 180 and wraps to -180.
        yaw = Math.round(yaw / 90f) * 90f;
        return (yaw % 360f + 540f) % 360f - 180f;
    }

    /** The release point (block-relative) and velocity of a supply thrown at {@code yaw}:
     * {x, y, z, vx, vy, vz}. The cup's offset from the pivot is turned by the yaw, and the
     * supply leaves at 45 degrees. */
    static double[] release(double yaw, double speed) {
        double rad = Math.toRadians(yaw);
        double c = Math.cos(rad);
        double s = Math.sin(rad);
        double lx = 0.0;
        double lz = 0.475;
        double vx = 0.0;
        double vz = -0.707 * speed;
        // The release height is fixed; with lx 0, the start point is the block centre plus 0.475
        // turned by the yaw, and 0.707 is about sin 45 degrees.
        return new double[]{0.5 + lx * c + lz * s, 1.68125, 0.5 - lx * s + lz * c, vx * c + vz * s, 0.707 * speed,
            -vx * s + vz * c};
    }

    /** The yaw that faces from one point toward another. */
    static float yawTo(double fromX, double fromZ, double toX, double toZ) {
        // Negated deltas keep this consistent with the yaw convention used by release, where yaw 0
        // throws toward +z.
        return (float) Math.toDegrees(Math.atan2(-(toX - fromX), -(toZ - fromZ)));
    }
}
