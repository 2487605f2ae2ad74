package dev.obdevel.beacon;

import static dev.obdevel.beacon.RouteRules.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Delivery routes: specialties, research unlocks, yields, trip timing, signals and gate passes. */
class RouteRulesTest {

    /**
     * Slot flags are in slot order; the trip test pairs index 0 with the emerald slot and index 3
     * with the specialty slot.
     */
    private static final boolean[] ALL = {true, true, true, true};

    /** Rolls never give INFECTED; ordinals wrap over all routes; unknown ids fall back. */
    @Test
    void specialtyLookup() {
        // rolled wraps over the rollable specialties only, so -1 gives MONSTERS; of wraps over all
        // of them, and -1 lands on INFECTED.
        assertEquals(Specialty.MONSTERS, Specialty.rolled(-1));
        assertEquals(Specialty.FISHING_HUSBANDRY, Specialty.rolled(4));
        assertEquals(Specialty.INFECTED, Specialty.of(-1));
        assertEquals(Specialty.POTIONS, Specialty.orFirst("potions"));
        assertEquals(Specialty.FISHING_HUSBANDRY, Specialty.orFirst("nope"));
    }

    /** Research levels follow the XP table, unlock A-tier at 2 and S-tier at 4, and scale slots. */
    @Test
    void researchLevelsAndUnlocks() {
        assertEquals(0, level(15));
        assertEquals(1, level(16));
        assertEquals(5, level(100_000));
        // 50 XP is 46 short of the next level, so that level starts at 96 XP.
        assertEquals(46, toNext(50));
        // 240 XP needs nothing more.
        assertEquals(0, toNext(240));
        // Tier 3 and below are open from the start, tier 4 opens at level 2 and tier 5 at level 4.
        assertEquals(0, unlockLevel(tiered("x", 3)));
        assertEquals(2, unlockLevel(tiered("x", 4)));
        assertEquals(4, unlockLevel(tiered("x", 5)));
        // Research multiplies 5% per level (25% for specialty), the level clamped to 0..5.
        assertEquals(1.25, slotMultiplier(Slot.MINE, 5), 1e-12);
        assertEquals(2.25, slotMultiplier(Slot.SPECIALTY, 9), 1e-12);
        assertEquals(1.0, slotMultiplier(Slot.SPECIALTY, -2), 1e-12);
    }

    /** A locked choice falls back to the first unlocked option; choices wrap onto the list. */
    @Test
    void lockedChoiceFallsBack() {
        int ghastTear = POTION_LOOT.indexOf(tiered("minecraft:ghast_tear", 5));
        // The ghast tear is tier 5, so level 4 keeps it and level 3 falls back to index 0.
        assertEquals(ghastTear, effectiveChoice(Slot.SPECIALTY, Specialty.POTIONS, ghastTear, 4));
        assertEquals(0, effectiveChoice(Slot.SPECIALTY, Specialty.POTIONS, ghastTear, 3));
        int size = MINE_LOOT.size();
        // A choice past the end wraps around: size + 2 gives 2, and -1 gives the last entry.
        assertEquals(2, effectiveChoice(Slot.MINE, Specialty.POTIONS, size + 2, 0));
        assertEquals(MINE_LOOT.get(size - 1), loot(Slot.MINE, Specialty.TRADER, -1));
    }

    /** Villagers scale 0..2 (linear below 3), distance 1..2 from 128 to 1000, bonus up to 20% by 5000. */
    @Test
    void hourlyRateFactors() {
        assertEquals(0, villagerFactor(0));
        // Below 3 villagers the factor is n / 3; from 3 upward it grows to a cap of 2.
        assertEquals(2.0 / 3, villagerFactor(2), 1e-12);
        assertEquals(1, villagerFactor(3), 1e-12);
        assertEquals(2, villagerFactor(50), 1e-12);
        assertEquals(1, distanceFactor(100), 1e-12);
        // 564 lies halfway between 128 and 1000, so the factor is halfway between 1 and 2.
        assertEquals(1.5, distanceFactor(564), 1e-12);
        assertEquals(2, distanceFactor(3000), 1e-12);
        assertEquals(0, distanceBonus(1000), 1e-12);
        // 3000 lies halfway between 1000 and 5000, so the bonus is half of the 20% maximum.
        assertEquals(0.1, distanceBonus(3000), 1e-12);
        assertEquals(0.2, distanceBonus(9000), 1e-12);
        // 256 is 64 × villager factor 2 × distance factor 2; at 5000 the 20% bonus makes it 307.2.
        assertEquals(256, perHour(1000, 20), 1e-9);
        assertEquals(307.2, perHour(5000, 20), 1e-9);
    }

    /** Periods scale 2 / 0.8 with a 6000-tick floor; trips are never faster than the reference. */
    @Test
    void periodsAndTripHours() {
        // 2500 × 2 / 0.8 gives 6250; 1250 would give 3125, which the 6000 floor raises.
        assertEquals(6000, period(1250));
        assertEquals(6250, period(2500));
        assertEquals(6250, refPeriod(1000));
        // 72000 ticks make one hour; a 100-tick trip is counted at the 6250-tick reference
        // instead.
        assertEquals(6250 / 72000.0, tripHours(1000, 100), 1e-12);
        assertEquals(1.0, tripHours(1000, 72000), 1e-12);
        assertEquals(100, baseline(101, 100, 0));
        assertEquals(176, baseline(10, 10, 100));
        // The timeout never drops below 12000 ticks, even for a negative argument.
        assertEquals(12000, legTimeout(-5));
        assertEquals(15000, legTimeout(5000));
        // A zero argument yields no trips rather than a division by zero.
        assertEquals(0, tripsPerHour(0));
    }

    /** Enabled slots share the hourly rate; specialty is capped at 64 per hour of the actual period. */
    @Test
    void budgetSharingAndSpecialtyCap() {
        // 256 an hour shared by four slots gives 64 each; the specialty slot is also at its cap of
        // 64.
        Yield all = new Yield(ALL, 1000, 20, 72000, 0);
        assertEquals(64, budget(Slot.MINE, all), 1e-9);
        assertEquals(64, budget(Slot.SPECIALTY, all), 1e-9);
        // With two slots on, each gets 128. Mine at research 5 gets 160; the specialty slot would
        // reach 288 but is capped at 64.
        Yield two = new Yield(new boolean[]{false, true, false, true}, 1000, 20, 72000, 5);
        assertEquals(160, budget(Slot.MINE, two), 1e-9);
        assertEquals(64, budget(Slot.SPECIALTY, two), 1e-9);
        assertEquals(0, budget(Slot.FARM, two));
        // A period shorter than the reference caps on its own length.
        Yield fast = new Yield(new boolean[]{false, false, false, true}, 1000, 20, 3000, 5);
        // At 3000 ticks a trip, the cap is 64 × 3000 / 72000.
        assertEquals(64 * 3000 / 72000.0, budget(Slot.SPECIALTY, fast), 1e-9);
    }

    /** Trips pay whole items and keep the rest; emerald earns at least 4/3 a trip, off slots nothing. */
    @Test
    void tripPaysWholeItemsAndKeepsRest() {
        Yield y = new Yield(new boolean[]{true, false, false, false}, 0, 0, 0, 0);
        double[] tally = new double[4];
        Loot[] loot = {EMERALD, MINE_LOOT.get(0), FARM_LOOT.get(0),
                POTION_LOOT.get(0)};
        // The tally carries fractions between calls. The first trip pays nothing and keeps 4/3;
        // the second pays a whole item and uses up the rest.
        assertArrayEquals(new int[]{0, 0, 0, 0}, trip(tally, loot, y, 1));
        assertEquals(4.0 / 3, tally[0], 1e-12);
        assertArrayEquals(new int[]{1, 0, 0, 0}, trip(tally, loot, y, 2));
        assertEquals(0, tally[0], 1e-9);
        assertEquals(0, tally[1]);
        // A value a hair under 3 still gives 3, and a small fraction gives 1.
        assertEquals(3, infectedArdent(3 - 1e-12));
        assertEquals(1, infectedArdent(0.2));
    }

    /** The last enabled slot cannot be switched off; switching on is always allowed. */
    @Test
    void lastSlotStaysOn() {
        boolean[] one = {false, true, false, false};
        // Mine is the only slot on, so it cannot be turned off.
        assertFalse(mayToggle(one, Slot.MINE));
        assertTrue(mayToggle(one, Slot.FARM));
        assertTrue(mayToggle(ALL, Slot.MINE));
    }

    /** Ride credit grows 2.5 trips per period, capped at 2, and ignores negative gaps. */
    @Test
    void rideCredit() {
        // 500 / 1000 of a period × 2.5 gives 1.25; a full period would give 2.5, which is capped
        // at 2.
        assertEquals(1.25, rideTrips(500, 1000), 1e-12);
        assertEquals(2, rideTrips(1000, 1000), 1e-12);
        assertEquals(0, rideTrips(-50, 1000), 1e-12);
    }

    /** RED for any missing link or expired clock, then AMBER for riding, low clock or full. */
    @Test
    void signalSeverity() {
        long ok = CLOCK;
        assertEquals(Signal.RED, signal(false, true, true, true, ok, true, true));
        assertEquals(Signal.RED, signal(true, true, true, false, ok, false, false));
        // A clock at zero counts as expired and shows RED.
        assertEquals(Signal.RED, signal(true, true, true, true, 0, false, false));
        // A clock of 144_000 ticks or less shows AMBER; one more tick shows GREEN.
        assertEquals(Signal.AMBER, signal(true, true, true, true, 144_000, false, false));
        assertEquals(Signal.GREEN, signal(true, true, true, true, 144_001, false, false));
        assertEquals(Signal.AMBER, signal(true, true, true, true, ok, true, false));
        assertEquals(Signal.AMBER, signal(true, true, true, true, ok, false, true));
    }

    /** Crossing of the gate at x 10, y 64, z 20 along x (plane x = 10.5), one lane, slack 0.5. */
    private static int cross(double px, double py, double pz, double cx, double cy, double cz) {
        return crossing(px, py, pz, cx, cy, cz, 10, 64, 20, true, 0.5);
    }

    /** A move crossing the gate's middle plane within lanes and height counts once, with direction. */
    @Test
    void gateCrossing() {
        // The gate's middle plane is at x 10.5, and moving from 10 to 11 crosses it in the
        // positive direction.
        assertEquals(1, cross(10, 64, 20.5, 11, 64, 20.5));
        assertEquals(-1, cross(11, 64, 20.5, 10, 64, 20.5));
        assertEquals(0, cross(9, 64, 20.5, 10, 64, 20.5));
        // Ending on the plane counts; starting on it does not.
        assertEquals(1, cross(10, 64, 20.5, 10.5, 64, 20.5));
        assertEquals(0, cross(10.5, 64, 20.5, 11, 64, 20.5));
        // Side and height limits, widened by slack and lanes.
        assertEquals(0, cross(10, 64, 22, 11, 64, 22));
        assertEquals(1, crossing(10, 64, 22, 11, 64, 22, 10, 64, 20, true, 2, 0.5));
        // The top limit lies between y 66 and 66.1.
        assertEquals(1, cross(10, 66, 20.5, 11, 66, 20.5));
        assertEquals(0, cross(10, 66.1, 20.5, 11, 66.1, 20.5));
        // Along z the plane is z = 20.5 and the side is x.
        assertEquals(-1, crossing(10.5, 64, 21, 10.5, 64, 20, 10, 64, 20, false, 0.5));
    }

    /** Gate passes start, restart, commission, load, complete or refuse a trip. */
    @Test
    void gatePasses() {
        assertEquals(Step.BUSY, step(Gate.RECEIVING, Stage.OUTBOUND, false, true, 500));
        assertEquals(Step.STARTED, step(Gate.RECEIVING, null, false, false, 0));
        assertEquals(Step.RESTARTED, step(Gate.RECEIVING, Stage.OUTBOUND, true, true, 500));
        assertEquals(Step.COMPLETE, step(Gate.RECEIVING, Stage.RETURN, true, true, 500));
        assertEquals(Step.START_AT_HOME, step(Gate.DELIVERY, null, true, true, 500));
        assertEquals(Step.WRONG_GATE, step(Gate.DELIVERY, Stage.RETURN, true, true, 500));
        // A route needs at least 128 blocks, so 127.9 is refused and 128 is accepted.
        assertEquals(Step.TOO_CLOSE, step(Gate.DELIVERY, Stage.OUTBOUND, true, false, 127.9));
        assertEquals(Step.COMMISSIONED, step(Gate.DELIVERY, Stage.OUTBOUND, true, false, 128));
        assertEquals(Step.LOADED, step(Gate.DELIVERY, Stage.OUTBOUND, true, true, 128));
    }
}
