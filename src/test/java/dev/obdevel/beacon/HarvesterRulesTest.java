package dev.obdevel.beacon;

import static dev.obdevel.beacon.HarvesterRules.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Harvester zone, ardent rates and batches, refusals and names. */
class HarvesterRulesTest {

    /** The zone is a 9-block cube whose edges count, on every axis. */
    @Test
    void zoneEdges() {
        assertTrue(inZone(0, 64, 0, 4, 60, -4));
        assertFalse(inZone(0, 64, 0, 5, 64, 0));
        assertFalse(inZone(0, 64, 0, 0, 69, 0));
        assertFalse(inZone(0, 64, 0, 0, 64, -5));
    }

    /** 8 ardent an hour, capped at 32 waiting; the wait for a batch rounds up and is exactly enough. */
    @Test
    void ratesAndBatches() {
        assertEquals(1.0, drawn(9000), 1e-12);
        assertEquals(0.0, drawn(-500));
        assertEquals(2.0, after(1, 9000), 1e-12);
        assertEquals(MAX_WAITING, after(30, HOUR_TICKS));
        assertEquals(36_000L, nextBox(0));
        assertEquals(22_500L, nextBox(1.5));
        assertEquals(1L, nextBox(BATCH - 1e-9));
        assertEquals(0L, nextBox(BATCH));
        assertEquals(0L, nextBox(MAX_WAITING));
        for (double w : new double[]{0, 0.3, 1.5, 3.25}) {
            long t = nextBox(w);
            assertTrue(after(w, t) >= BATCH - 1e-9, "w=" + w);
            assertTrue(after(w, t - 1) < BATCH, "w=" + w);
        }
    }

    /** Closure names the base before the catapult; placement refusals come in their fixed order. */
    @Test
    void refusals() {
        assertEquals("base", closed(false, false));
        assertEquals("catapult", closed(true, false));
        assertNull(closed(true, true));
        assertEquals("not_core", placeProblem(false, true, false, false, false));
        assertEquals("not_core", placeProblem(true, false, true, true, true));
        assertEquals("core_locked", placeProblem(true, true, false, false, false));
        assertEquals("no_beacon", placeProblem(true, true, true, false, false));
        assertEquals("no_room", placeProblem(true, true, true, true, false));
        assertNull(placeProblem(true, true, true, true, true));
    }

    /** Names are the FOB code name with DRILL in front, unique case-blind, falling back to the raw id. */
    @Test
    void naming() {
        String name = name(3L, 77L, List.of());
        assertEquals("DRILL" + FobRules.codename(3L, 77L).substring(3), name);
        assertTrue(name.startsWith("DRILL "));
        String other = name(3L, 77L, List.of(name.toLowerCase()));
        assertNotEquals(name, other);
        assertTrue(other.startsWith("DRILL "));
        List<String> all = new ArrayList<>();
        for (long k = 0; k < 400; k++) all.add("DRILL" + FobRules.codename(3L, 77L + k * 1_000_003L).substring(3));
        assertEquals("DRILL 77", name(3L, 77L, all));
    }
}
