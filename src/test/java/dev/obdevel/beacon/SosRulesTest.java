package dev.obdevel.beacon;

import static dev.obdevel.beacon.SosRules.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.obdevel.beacon.FobRules.State;
import org.junit.jupiter.api.Test;

/** SOS call timing, who gets the call, arrival and its end, and the costs and outcomes of repair. */
class SosRulesTest {

    /** Delays cover SOS_MIN..SOS_MAX for any random; time counts only with an active FOB and nothing else going on. */
    @Test
    void callTiming() {
        assertEquals(SOS_MIN, delay(0));
        // The delay is linear in the random value, so 0.5 gives the midpoint of SOS_MIN and
        // SOS_MAX.
        assertEquals(792_000L, delay(0.5));
        assertEquals(SOS_MAX, delay(1));
        // A random value outside 0..1 is clamped to the ends.
        assertEquals(SOS_MIN, delay(-3));
        assertEquals(SOS_MAX, delay(2));
        // The clock runs only with at least one active FOB and none of the three blocking flags
        // set.
        assertTrue(counts(1, false, false, false));
        assertFalse(counts(0, false, false, false));
        assertFalse(counts(2, true, false, false));
        assertFalse(counts(2, false, true, false));
        assertFalse(counts(2, false, false, true));
        assertTrue(responseCounts(false, false));
        assertFalse(responseCounts(true, false));
        assertFalse(responseCounts(false, true));
    }

    /** The call goes to an index within the active FOBs, or nowhere when none is active. */
    @Test
    void pickFob() {
        // With no active FOB, no index exists, so the call goes nowhere.
        assertEquals(-1, pick(0, 0.5));
        assertEquals(2, pick(4, 0.5));
        // 1.0 is kept inside the list, so it gives 3 rather than 4; a negative value gives 0.
        assertEquals(3, pick(4, 1.0));
        assertEquals(0, pick(4, -1.0));
    }

    /** Arrival reports a running raid before a home raid before impossible raids; losses and expiries down the FOB. */
    @Test
    void arrivalAndEnd() {
        // A running raid outranks a home raid, which outranks the no-raids report.
        assertEquals(Arrival.RAID_RUNNING, arrival(true, true, false));
        assertEquals(Arrival.HOME_RAID, arrival(true, false, false));
        assertEquals(Arrival.NO_RAIDS, arrival(false, false, false));
        assertEquals(Arrival.START, arrival(false, false, true));
        assertEquals(State.DOWN, after(State.ACTIVE, End.LOST));
        assertEquals(State.DOWN, after(State.ACTIVE, End.EXPIRED));
        assertEquals(State.ACTIVE, after(State.ACTIVE, End.WON));
        // A planted FOB that is removed stays PLANTED rather than going down.
        assertEquals(State.PLANTED, after(State.PLANTED, End.REMOVED));
    }

    /** Villager costs clamp the level into the table; repair adds the base only when down and ignores negatives. */
    @Test
    void villagerAndRepairCosts() {
        int[] table = {5, 8, 12};
        // The level is clamped into the table, and an empty table costs nothing.
        assertEquals(5, villagerCost(table, 0));
        assertEquals(8, villagerCost(table, 2));
        assertEquals(12, villagerCost(table, 9));
        assertEquals(0, villagerCost(new int[0], 2));
        // Worked: base 10 + 5 + 2 = 17, with the -3 ignored; when the FOB is not down, only the 5
        // is paid; a negative base adds nothing.
        assertEquals(17, repairCost(true, 10, new int[]{5, -3, 2}));
        assertEquals(5, repairCost(false, 10, new int[]{5}));
        assertEquals(0, repairCost(true, -4, new int[0]));
    }

    /** Repair needs no raid and a downed FOB or lost slots; a downed FOB returns ACTIVE with a grid, else PLANTED. */
    @Test
    void repairOutcome() {
        assertTrue(mayRepair(State.DOWN, 0, false));
        assertTrue(mayRepair(State.ACTIVE, 1, false));
        assertFalse(mayRepair(State.ACTIVE, 0, false));
        // A running raid blocks repair even for a downed FOB.
        assertFalse(mayRepair(State.DOWN, 2, true));
        // A downed FOB returns ACTIVE only with a grid; repair does not change ACTIVE or PLANTED.
        assertEquals(State.ACTIVE, repaired(State.DOWN, true));
        assertEquals(State.PLANTED, repaired(State.DOWN, false));
        assertEquals(State.ACTIVE, repaired(State.ACTIVE, false));
        assertEquals(State.PLANTED, repaired(State.PLANTED, true));
    }
}
