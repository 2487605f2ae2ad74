package dev.obdevel.beacon;

import java.util.Locale;

/**
 * Pure drone mechanics: flight schedules, timing windows and charge arithmetic, kept
 * apart from the entities as plain numbers.
 */
final class DroneRules {

    // ── Slots and pages ───────────────────────────────────────────────────────────
    static final int SLOTS = 108;
    static final int PAGE = 54;
    static final int PAGES = 2;

    private DroneRules() {}

    // ── Flight paths ──────────────────────────────────────────────────────────────
    static final double[] LAUNCH = { 8.0, 1.5, 17.5 };
    static final double[] LANDING = { 8.0, 1.5, 0.0 };
    static final double[] DOCK = { -9.0, 2.25, 24.5 };
    static final double[] DOCK_EXIT = { -8.0, 1.5, 10.0 };
    /** Height of the portal over the pad. */
    static final double PAD_PORTAL = 80.0;
    static final double FIELD_PORTAL = 48.0;
    /** Height of the portal a package drone uses. */
    static final double PACKAGE_PORTAL = 64.0;

    static final int OUT_TICKS = 110;
    static final int BACK_TICKS = 100;
    static final int FIELD_TICKS = 85;
    static final int FIELD_COLLECT = 40;
    /** Open blocks above a drone needed before it takes the sky route. */
    static final int SKY_CLEAR = 24;
    static final int UP_SKY_TICKS = 90;
    static final int UP_PORTAL_TICKS = 95;
    static final int DOWN_PORTAL_TICKS = 85;

    static final int LAND_PAUSE = 12, OUT_DOOR_SHUT = 60, BACK_DOOR_OPEN = 40,
        BACK_DOOR_SHUT = 90, BACK_UNLOAD = 80;

    static final double SKY_DROP = 640.0;
    /** Fall speed of a sky-dropped package, in blocks a tick. */
    static final double FALL = 0.4;

    // ── Death recovery ────────────────────────────────────────────────────────────
    /** How long after a death the contract holds, in game ticks. */
    static final long WINDOW = 36000L;
    /** Deaths a single contract will answer for. */
    static final int MAX_DEATHS = 6;

    /** How close the retrieval drone must come to a grave before it will signal for it. */
    static final double GRAVE_REACH = 4.0;
    /** How close a dropped stack must sit to a grave to be collected. */
    static final double LOOT_REACH = 24.0;
    /** How long a signed-off drone stays away, in ticks. */
    static final int AWAY_MIN = 60, AWAY_MAX = 600;
    /** Ticks a dropped stack is worth waiting on. */
    static final int KEEP_DROPS = 37_200;

    /** Rotate a position by quarter turns about the centre of a 16-block square. */
    static double[] turn(double[] landingPad, int quarters) {
        double x = landingPad[0], z = landingPad[2];
        // Normalises any int, negative included, into 0..3 quarter turns; -1 becomes 3 and 5
        // becomes 1.
        for (int i = 0, n = (quarters % 4 + 4) % 4; i < n; i++) {
            // One quarter turn about (8, 8) maps (x, z) to (16 - z, x); for example LAUNCH (8,
            // 17.5) becomes (-1.5, 8). Height is left as it is.
            double rx = 16.0 - z;
            z = x;
            x = rx;
        }
        return new double[] { x, landingPad[1], z };
    }

    /** Quarter-turns from the launch-pad orientation to each horizontal facing index. */
    static int quarters(int facingHorizontalIndex) {
        // Indexes 0..3 are mapped to 2, 3, 0 and 1 turns; case 2 and any other value fall to the
        // default, 0.
        return switch (facingHorizontalIndex) {
            case 0 -> 2;
            case 1 -> 3;
            case 3 -> 1;
            default -> 0;
        };
    }

    enum Kind {
        RECOVERY_OUT, RECOVERY_BACK, RECOVERY_FIELD,
        PACKAGE_UP_SKY, PACKAGE_UP_PORTAL, PACKAGE_DOWN_SKY, PACKAGE_DOWN_PORTAL;

        boolean recovery() {
            return this == RECOVERY_OUT || this == RECOVERY_BACK || this == RECOVERY_FIELD;
        }

        boolean atPad() {
            return this == RECOVERY_OUT || this == RECOVERY_BACK
                || this == PACKAGE_DOWN_SKY || this == PACKAGE_DOWN_PORTAL;
        }
    }

    record Frame(double x, double y, double z, float scale, float balloon,
                 float portal, double portalY, boolean rotors) {}

    /** Length of a sky drop: the fall from the clear height, then the landing pause. */
    static int downSkyTicks(int clearBlocks) {
        // The clear height is clamped to 2..40 blocks before dividing by FALL. With 24 clear
        // blocks that is ceil(24 / 0.4) = 60 fall ticks plus 12, so 72; the frame() sky drop uses
        // the same clamp so its fall ends inside this length.
        return (int) Math.ceil(Math.max(2, Math.min(40, clearBlocks)) / FALL) + LAND_PAUSE;
    }

    /** Length of a flight, in ticks. */
    static int ticks(Kind k, int clearBlocks) {
        return switch (k) {
            case RECOVERY_OUT -> OUT_TICKS;
            case RECOVERY_BACK -> BACK_TICKS;
            case RECOVERY_FIELD -> FIELD_TICKS;
            case PACKAGE_UP_SKY -> UP_SKY_TICKS;
            case PACKAGE_UP_PORTAL -> UP_PORTAL_TICKS;
            case PACKAGE_DOWN_SKY -> downSkyTicks(clearBlocks);
            case PACKAGE_DOWN_PORTAL -> DOWN_PORTAL_TICKS;
        };
    }

    static double smooth(double linear) {
        // Clamping first means ages outside a span hold the end value rather than overshooting.
        double v = Math.max(0, Math.min(1, linear));
        return v * v * (3 - 2 * v);
    }

    static double lerp(double t, double a, double b) {
        return a + (b - a) * t;
    }

    private static double span(double age, double start, double end) {
        // start and end must differ, or this divides by zero; every caller passes a fixed,
        // non-empty span.
        return smooth((age - start) / (end - start));
    }

    /** 0 outside [open, shut]; ramps up over 12 ticks after open and down over 8 before shut. */
    static float portal(double age, double open, double shut) {
        if (age < open || age > shut) return 0;
        // For example with open 60 and shut 108, age 66 gives min(0.5, 5.25) = 0.5, and age 104
        // gives min(3.67, 0.5) = 0.5.
        return (float) Math.min(1, Math.min((age - open) / 12.0, (shut - age) / 8.0));
    }


    /**
     * The drone's position, scale and effects at a given age. Positions come from a small
     * keyframe list and are smoothstepped between, so a bad tick degrades to a clamped
     * value instead of a jump.
     */
    static Frame frame(Kind k, double age, int clearBlocks) {
        double lx = LAUNCH[0], ly = LAUNCH[1], lz = LAUNCH[2];
        double dx = LANDING[0], dz = LANDING[2];
        return switch (k) {
            case RECOVERY_OUT -> {
                double y, z; float scale = 1f;
                if (age < 20) { y = ly; z = lz; }
                else if (age < 45) {
                    double t = span(age, 20, 45); y = lerp(t, ly, 6); z = lerp(t, lz, dz);
                } else if (age < 80) { y = lerp(span(age, 45, 80), 6, 72); z = dz; }
                else { y = lerp(span(age, 80, 100), 72, 96); z = dz;
                    // The shrink runs from 88 to 100, inside the last climb, so the drone is gone
                    // before the portal closes at 108.
                    scale = (float) (1 - span(age, 88, 100)); }
                yield new Frame(lx, y, z, scale, 0, portal(age, 60, 108), PAD_PORTAL, age >= 15);
            }
            case RECOVERY_BACK -> {
                double y, z; float scale = 1f;
                // Scale stays 0 until age 6 and then grows over 6..20 while the drone waits at the
                // portal height.
                if (age < 20) { y = 96; z = dz; scale = (float) span(age, 6, 20); }
                else if (age < 55) { y = lerp(span(age, 20, 55), 96, 6); z = dz; }
                else if (age < 80) { double t = span(age, 55, 80); y = lerp(t, 6, ly); z = lerp(t, dz, lz); }
                else { y = ly; z = lz; }
                yield new Frame(lx, y, z, age < 6 ? 0f : scale, 0,
                    portal(age, 0, BACK_DOOR_OPEN + 10), PAD_PORTAL, age < BACK_UNLOAD + 8);
            }
            case RECOVERY_FIELD -> {
                double y; float scale = 1f;
                if (age < 15) { y = 64; scale = (float) span(age, 3, 15); }
                else if (age < 35) y = lerp(span(age, 15, 35), 64, 24);
                else if (age < 55) y = 24 + Math.sin(age * 0.4) * 1.2;
                else { y = lerp(span(age, 55, 75), 24, 64);
                    // The drone shrinks to nothing over 66..75, before the field portal closes at
                    // FIELD_TICKS.
                    scale = (float) (1 - span(age, 66, 75)); }
                yield new Frame(8, y, 8, age < 3 ? 0f : scale, 0, portal(age, 0, FIELD_TICKS),
                    FIELD_PORTAL, true);
            }
            case PACKAGE_UP_SKY -> {
                double y = age < 15 ? lerp(span(age, 0, 15), 0, 8)
                    : age < 30 ? 8 : 8 + 0.32 * (age - 30) * (age - 30);
                yield new Frame(8, y, 8, 1f, (float) span(age, 12, 30), 0, 0, true);
            }
            case PACKAGE_UP_PORTAL -> {
                double y = age < 15 ? lerp(span(age, 0, 15), 0, 8)
                    : age < 30 ? 8 : lerp(span(age, 30, 85), 8, 72);
                yield new Frame(8, y, 8, (float) (1 - span(age, 70, 85)), (float) span(age, 12, 30),
                    portal(age, 25, UP_PORTAL_TICKS), PACKAGE_PORTAL, true);
            }
            case PACKAGE_DOWN_SKY -> { // falls under the balloon, which fades after landing
                // The 2..40 clamp matches downSkyTicks(); the drop starts at clear blocks times
                // 16, so 24 clear blocks gives 384.
                double top = Math.max(2, Math.min(40, clearBlocks)) * 16;
                // This reduces to clamped blocks / FALL: 24 blocks falls for 60 ticks at 6.4 a
                // tick, which lands exactly at 0.
                double fallTicks = top / 16 / FALL;
                // Age beyond the fall pins height at 0, so a late tick cannot push the package
                // below the pad.
                double y = age < fallTicks ? top - age * FALL * 16 : 0;
                yield new Frame(dx, LANDING[1] + y, dz, 1f,
                    age < fallTicks ? 1f : (float) (1 - span(age, fallTicks, fallTicks + 12)),
                    0, 0, age < fallTicks);
            }
            case PACKAGE_DOWN_PORTAL -> { // arrives through a portal and lands under the balloon
                double top = 72;
                double y = age < 20 ? top : age < 70 ? lerp(span(age, 20, 70), top, 0) : 0;
                float scale = age < 5 ? 0f : age < 20 ? (float) span(age, 5, 20) : 1f;
                // The balloon fades over 70..82, just after touchdown at 70; rotors stop on
                // landing.
                yield new Frame(dx, LANDING[1] + y, dz, scale, age < 70 ? 1f : (float) (1 - span(age, 70, 82)),
                    portal(age, 0, 50), PACKAGE_PORTAL, age < 70);
            }
            default -> new Frame(8, 0, 8, 1f, 0, 0, 0, false);
        };
    }

    /** Whether a contract whose death was at {@code diedTick} can still be collected. */
    static boolean recoverable(long diedTick, long now) {
        // A death tick later than now counts as not recoverable, so a clock running backwards
        // never opens a window.
        return now >= diedTick && now - diedTick <= WINDOW;
    }

    /**
     * Whole minutes left on a recoverable death, rounded up. 0 means the window has
     * closed.
     */
    static int minutesLeft(long diedTick, long now) {
        // No check that now is at or after diedTick; a future death yields more than WINDOW ticks
        // here.
        long left = WINDOW - (now - diedTick);
        if (left <= 0) return 0;
        // Rounds up, so 1 tick left reads as 1 minute and 1201 ticks as 2.
        return (int) ((left + 1199) / 1200); // 1200 ticks to the minute
    }

    // ── Retrieval drone ───────────────────────────────────────────────────────────
    /** Words that mark an item id as a grave or death marker. */
    static final String[] GRAVE_WORDS =
        { "grave", "tomb", "corpse", "death", "coffin", "remains" };

    static final int CARRY = 9;
    static final int SCAN = 40;
    /** Retrieval drone timings, in ticks. */
    static final int MIN_AGE = 100;
    static final int GIVE_UP = 200;
    static final int FORGET = 1200;
    static final double SPEED = 1.0;
    static final double REACH = 1.4;

    /** Held-package slot count. */
    static final int PACKAGE_SLOTS = 9;
    static final int PACKAGE_STACK = 2;
    static final int PACKAGE_PER_BUY = 2;

    /** Whether an item id looks like a death marker. Case-blind, and as loose as that implies. */
    static boolean graveLike(String itemId) {
        if (itemId == null) return false;
        String s = itemId.toLowerCase(Locale.ROOT);
        // Plain substring match, so any id that merely contains one of the words counts.
        for (String w : GRAVE_WORDS) if (s.contains(w)) return true;
        return false;
    }

    /** Whether a package can take the sky route instead of a portal. */
    static boolean skyRoute(boolean seesSky, int clearBlocks) {
        return seesSky && clearBlocks >= SKY_CLEAR;
    }

    /** Arm animation phases, in ticks: unfold, hold, fold. */
    static final int DEPLOY = 8;
    static final int HOLD = 10;
    static final int FOLD = DEPLOY;
    static final double ENGAGE = 24;
    static final double HOVER = 2.4;
    static final double ORBIT = 1.6;
    static final double FLY_SPEED = 0.6;
    static final int IDLE_DOCK = 200;
    static final int SYNC_EVERY = 100;
    static final int AMMO_SLOTS = 3;
    static final int REFILL_TICKS = 160;

    /** Full charge of an attack and a support core. */
    static final int ATTACK_CORE = 1000;
    static final int SUPPORT_CORE = 60;
    /** Charge one throw draws down, normally and on the seller route. */
    static final int THROW_COST = 4;
    static final int SELLER_THROW_COST = 3;
    static final double ATTACK_PER_DAMAGE = 1.0;
    static final double SUPPORT_PER_DAMAGE = 0.1;
    static final int LINGERING_THROWS = 3;

    /** Health fraction below which a player counts as wounded. */
    static final float HEAL_BELOW = 0.4F;
    static final double HEAL_RANGE = 8.0;
    static final double THROW_RANGE = 12.0;
    static final double SPLASH_CLEAR = 4.5;
    static final int THROW_EVERY = 60;

    /** Arm extension at animation tick {@code t}: unfolds, holds, folds, and is 0 outside. */
    static float arm(double t) {
        // The full cycle is DEPLOY + HOLD + FOLD = 26 ticks; it unfolds over 0..8, holds over
        // 8..18 and folds over 18..26.
        if (t < 0 || t > DEPLOY + HOLD + FOLD) return 0;
        if (t < DEPLOY) return (float) smooth(t / DEPLOY);
        if (t < DEPLOY + HOLD) return 1;
        return (float) (1 - smooth((t - DEPLOY - HOLD) / FOLD));
    }

    enum Use { HEAL, HARM, NONE }

    static Use use(boolean thrown, boolean instantHealth, int harmful, int beneficial) {
        if (!thrown) return Use.NONE;
        if (instantHealth) return Use.HEAL;
        // HEAL wins even when harmful effects are present; HARM needs at least one harmful and no
        // beneficial effect.
        return harmful > 0 && beneficial == 0 ? Use.HARM : Use.NONE;
    }

    /** Whether a living player is below the heal threshold. */
    static boolean wounded(float health, float max) {
        // A dead player (health 0) or a zero max is never wounded; with max 20 the threshold is
        // below 8.
        return max > 0 && health > 0 && health < max * HEAL_BELOW;
    }

    enum Heal { DRINK, THROW, NONE }

    /**
     * How an instant-health potion without harmful effects is used to heal: handed over as
     * a drink when possible, thrown otherwise.
     */
    static Heal heal(boolean drink, boolean orb, boolean instantHealth, int harmful) {
        if (!instantHealth || harmful > 0) return Heal.NONE;
        return drink ? Heal.DRINK : orb ? Heal.THROW : Heal.NONE;
    }

    /** Full charge of an attack or support core. */
    static int full(boolean attack) { return attack ? ATTACK_CORE : SUPPORT_CORE; }

    /** Charge one throw draws down. */
    static int throwCost(boolean sellerRoute) { return sellerRoute ? SELLER_THROW_COST : THROW_COST; }

    static int throwCost(boolean sellerRoute, boolean lingering) {
        // A lingering throw costs three throws, so 12 normally and 9 on the seller route.
        return throwCost(sellerRoute) * (lingering ? LINGERING_THROWS : 1);
    }

    /** Throws a charge can still afford. */
    static int throwsLeft(double charge, boolean sellerRoute) {
        // The small epsilon keeps float drift such as 11.999999 from costing a whole throw: 12
        // charge / 4 gives 3.
        return (int) Math.floor(charge / throwCost(sellerRoute) + 1.0E-9);
    }

    /** {new charge, output left over} after topping the charge up to {@code full}. */
    static double[] charge(double charge, double full, double output) {
        // Negative output and overfull charge are treated as nothing to add, so charge never goes
        // down here.
        double used = Math.min(Math.max(0, full - charge), Math.max(0, output));
        return new double[] { charge + used, Math.max(0, output) - used };
    }

    /** Cost to top a charge up, in proportion to what is missing. */
    static int rechargeCost(double charge, double full, int costForFull) {
        double missing = Math.max(0, full - charge);
        if (missing <= 1.0E-9) return 0;
        // The epsilon stops exact fractions rounding up; half of 60 missing with a cost of 10 is
        // exactly 5, not 6.
        return (int) Math.ceil(missing / full * costForFull - 1.0E-9);
    }

    /** Offset on the patrol ring: a slow circle with a gentle bob. */
    static double[] orbit(double tick) {
        // The angle grows 0.035 rad a tick, about 180 ticks a lap; the bob uses a different rate
        // so the two drift apart.
        double a = tick * 0.035;
        return new double[] { Math.cos(a) * ORBIT, HOVER + Math.sin(tick * 0.11) * 0.15,
            Math.sin(a) * ORBIT };
    }
}
