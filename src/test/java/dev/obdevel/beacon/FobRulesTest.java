package dev.obdevel.beacon;

import static dev.obdevel.beacon.FobRules.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.obdevel.beacon.FobRules.Outcome;
import dev.obdevel.beacon.FobRules.State;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Settlement planting, raid outcomes and states, code names and submitted names. */
class FobRulesTest {

    /** Planting reports only the first failing check, in order; the cap and villager minimum are boundaries. */
    @Test
    void plantProblemOrder() {
        assertEquals("no_beacon", plantProblem(false, MAX_FOBS, false, false, true, 0));
        assertEquals("max", plantProblem(true, MAX_FOBS, false, false, true, 0));
        assertEquals("no_raids", plantProblem(true, MAX_FOBS - 1, false, false, true, 0));
        assertEquals("not_village", plantProblem(true, 0, true, false, true, 0));
        assertEquals("taken", plantProblem(true, 0, true, true, true, 0));
        assertEquals("villagers", plantProblem(true, 0, true, true, false, MIN_VILLAGERS - 1));
        assertNull(plantProblem(true, MAX_FOBS - 1, true, true, false, MIN_VILLAGERS));
    }

    /** A raid fails below half the villagers; a clear wins even while failing; running dry ends with no result. */
    @Test
    void raidOutcome() {
        assertTrue(raidFailed(5, 2));
        assertFalse(raidFailed(5, 3));
        assertFalse(raidFailed(4, 2));
        assertFalse(raidFailed(0, 0));
        assertEquals(Outcome.NONE, outcome(false, true, true, true));
        assertEquals(Outcome.WON, outcome(true, true, true, true));
        assertEquals(Outcome.LOST, outcome(true, false, true, true));
        assertEquals(Outcome.NONE, outcome(true, false, false, true));
        assertEquals(Outcome.RUNNING, outcome(true, false, false, false));
    }

    /** Only wins and losses move a settlement; only ACTIVE works; raids are called from PLANTED when idle; saved ordinals clamp. */
    @Test
    void statesAndTransitions() {
        assertEquals(State.ACTIVE, after(State.PLANTED, Outcome.WON));
        assertEquals(State.DOWN, after(State.ACTIVE, Outcome.LOST));
        assertEquals(State.PLANTED, after(State.PLANTED, Outcome.NONE));
        assertEquals(State.DOWN, after(State.DOWN, Outcome.RUNNING));
        assertTrue(working(State.ACTIVE));
        assertFalse(working(State.PLANTED));
        assertFalse(working(State.DOWN));
        assertTrue(mayCallRaid(State.PLANTED, false));
        assertFalse(mayCallRaid(State.PLANTED, true));
        assertFalse(mayCallRaid(State.ACTIVE, false));
        assertFalse(mayCallRaid(State.DOWN, false));
        assertArrayEquals(new State[]{State.PLANTED, State.PLANTED, State.ACTIVE, State.DOWN, State.DOWN},
                new State[]{State.of(-1), State.of(0), State.of(1), State.of(2), State.of(7)});
        assertEquals("active", State.ACTIVE.id());
    }

    /** Code names are "FOB First Second", fixed per salt and id; a free one avoids taken names case-blind, else falls back to the id. */
    @Test
    void codenamesUniqueAndFree() {
        String name = codename(42);
        assertEquals(name, codename(0L, 42));
        String[] words = name.split(" ");
        assertEquals(3, words.length);
        assertEquals("FOB", words[0]);
        assertTrue(List.of(TacticalRules.FIRST).contains(words[1]), name);
        assertTrue(List.of(TacticalRules.SECOND).contains(words[2]), name);
        assertEquals(name, freeCodename(42, List.of()));
        String other = freeCodename(42, List.of(name.toUpperCase()));
        assertNotEquals(name, other);
        assertTrue(other.startsWith("FOB "));
        List<String> all = new ArrayList<>();
        for (long k = 0; k < 400; k++) all.add(codename(9L, 42 + k * 1_000_003L));
        assertEquals("FOB 42", freeCodename(9L, 42, all));
    }

    /** Names are cleaned before the empty, length and case-blind duplicate checks; taken names are compared as stored. */
    @Test
    void submittedNames() {
        assertEquals("a b", clean("  a \t  b "));
        assertEquals("empty", nameProblem(null, List.of()));
        assertEquals("empty", nameProblem("   ", List.of()));
        String max = "x".repeat(NAME_MAX);
        assertNull(nameProblem("  " + max + "  ", List.of()));
        assertEquals("too_long", nameProblem(max + "y", List.of()));
        assertNull(nameProblem("a    b".repeat(6), List.of()));
        assertEquals("duplicate", nameProblem("  fob   ALPHA ", List.of("FOB Alpha")));
        assertNull(nameProblem("FOB Alpha", List.of("FOB  Alpha")));
    }
}
