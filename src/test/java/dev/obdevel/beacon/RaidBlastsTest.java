package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Which blocks a raid blast journals, keeps or breaks. */
class RaidBlastsTest {

    /** Raider blasts always spare outside blocks; creeper blasts only within 16 of the zone. */
    @Test
    void spareOutside() {
        // A raider blast spares the block even 500 out.
        assertTrue(RaidBlasts.spareOutside(true, false, 500));
        // 16 is still within reach of the zone; 17 is not.
        assertTrue(RaidBlasts.spareOutside(false, true, 16));
        assertFalse(RaidBlasts.spareOutside(false, true, 17));
        assertFalse(RaidBlasts.spareOutside(false, false, 0));
    }

    /** Inside blocks are journaled, spared outside blocks kept, the rest broken. */
    @Test
    void fate() {
        assertEquals(RaidBlasts.Fate.JOURNAL, RaidBlasts.fate(true, false));
        assertEquals(RaidBlasts.Fate.KEEP, RaidBlasts.fate(false, true));
        assertEquals(RaidBlasts.Fate.BREAK, RaidBlasts.fate(false, false));
    }

    /** Distance beyond the radius is Chebyshev, either sign; zero is the edge. */
    @Test
    void outsideIsChebyshev() {
        // Worked: the larger of 20 and 5, minus 12, is 8; with -5 and -20 the larger size, 20,
        // gives 8 too.
        assertEquals(8, RaidBlasts.outside(20, 5, 12));
        assertEquals(8, RaidBlasts.outside(-5, -20, 12));
        assertEquals(0, RaidBlasts.outside(12, 12, 12));
    }
}
