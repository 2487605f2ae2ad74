package dev.obdevel.beacon;

/** The timings of support calls: pure numbers, with no Minecraft state. */
final class SupportRules {
    private SupportRules() {}

    /** Ticks a catapult's supply spends in the air, from the FOB to the base: 10 seconds. */
    static final int THROWN_SUPPLY_TICKS = 200;
    /** Ticks from a supply flare to its parcel's drop: 6 seconds. */
    static final int CALLED_SUPPLY_TICKS = 120;

    /** Ticks until a supply arrives: thrown by a catapult, or called with a flare. */
    static int supplyTicks(boolean thrown) {
        // Both times assume 20 ticks a second; a flare's parcel comes sooner than a catapult's
        // supply.
        return thrown ? THROWN_SUPPLY_TICKS : CALLED_SUPPLY_TICKS;
    }
}
