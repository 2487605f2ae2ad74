package dev.obdevel.beacon;

/** Tunables and pure rules for drink brewing. */
final class DrinkRules {

    /**
     * Ticks at 20 per second: a base of 10 minutes, with each step adding 10 more, up to 30
     * minutes (36000) at MAX_STEPS.
     */
    static final int BASE_TICKS = 12000;
    static final int STEP_TICKS = 12000;
    static final int STEP_MB = 1000;
    static final int MAX_STEPS = 2;
    static final int TANK_MB = 4000;
    static final int REGEN_I_MB = 250;
    static final int REGEN_II_MB = 750;
    static final int STORAGE_SLOTS = 54;
    static final int PER_SLOT = 64;
    static final int BREAK_GUARD = 256;
    static final int LINK_RANGE = 8;
    /** Most effects a latte can carry. */
    static final int LATTE_MAX = 2;
    static final int LATTE_STACK = 16;
    static final int CUP_STOCK = 64;
    static final int FUEL_USES = 20;
    static final int BREW_TICKS = 20 * 20;

    private DrinkRules() {}

    /** What a tier brews: the effects it can mix and the pots it uses. */
    record Tier(int mk, int effects, int pots) {

        boolean mixing() {
            return effects > 0;
        }
    }

    /** MK2 to MK4 mix one to three effects; anything else is MK1, which mixes none. */
    static Tier tier(int mk) {
        return switch (mk) {
            case 2 -> new Tier(2, 1, 1);
            case 3 -> new Tier(3, 2, 2);
            case 4 -> new Tier(4, 3, 3);
            default -> new Tier(1, 0, 0);
        };
    }

    /**
     * Lattes are capped at two effects even for MK4.
     */
    static int latteEffects(int mk) {
        return Math.min(LATTE_MAX, tier(mk).effects());
    }

    static int clampSteps(int steps) {
        return Math.max(0, Math.min(MAX_STEPS, steps));
    }

    static int duration(int steps) {
        return BASE_TICKS + clampSteps(steps) * STEP_TICKS;
    }

    /** Sweetener tank units for a Regeneration potion of the given amplifier. */
    static int sweetener(int amplifier) {
        return amplifier >= 1 ? REGEN_II_MB : REGEN_I_MB;
    }

    /** Sweetener needed for the given number of duration steps. */
    static int sweetenerCost(int steps) {
        return clampSteps(steps) * STEP_MB;
    }

    /**
     * Strictly more than 256 bottles counts as guarded; exactly 256 does not.
     */
    static boolean guarded(int bottles) {
        return bottles > BREAK_GUARD;
    }

    /** The reason a jar is refused, or empty if it is accepted. */
    static String refusal(boolean drinkable, int effects, boolean regeneration, boolean beneficial,
                          boolean instant, boolean duplicate) {
        if (!drinkable) return "thrown";
        if (effects == 0) return "plain";
        if (effects > 1) return "multi";
        if (regeneration) return "regeneration";
        if (!beneficial) return "harmful";
        if (instant) return "instant";
        if (duplicate) return "duplicate";
        return "";
    }

    /**
     * 1200 ticks make a minute; whole minutes are rounded down, so 1199 ticks shows as 0.
     */
    static int minutes(int ticks) {
        return ticks / 1200;
    }
}
