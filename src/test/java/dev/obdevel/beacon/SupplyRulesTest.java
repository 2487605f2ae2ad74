package dev.obdevel.beacon;

import static dev.obdevel.beacon.SupplyRules.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Supply allocation, pull-report merging, receipts and timing checks. */
class SupplyRulesTest {

    /** Every source may pay every demand. */
    private static boolean[][] all(int hubs, int customers) {
        boolean[][] a = new boolean[hubs][customers];
        for (boolean[] row : a) Arrays.fill(row, true);
        return a;
    }

    /** Untiered sources drain first, then the lowest positive tier. */
    @Test
    void allocatePrefersCheapSources() {
        // Source 1 has tier 0, so it gives all 5 first; tier-1 source 0 adds only the last 1 of
        // the 6.
        Allocation a = allocate(new int[]{5, 5}, new int[]{1, 0}, new int[]{6}, all(2, 1));
        assertTrue(a.payable());
        assertEquals(5, a.from(1));
        assertEquals(1, a.from(0));
        // Tiers 3, 2 and 4 are all positive, so the tier-2 source alone pays the 4.
        Allocation b = allocate(new int[]{5, 5, 5}, new int[]{3, 2, 4}, new int[]{4}, all(3, 1));
        assertArrayEquals(new int[]{0, 4, 0}, new int[]{b.from(0), b.from(1), b.from(2)});
    }

    /** Accept rules are honoured, and flow is rerouted so every demand is met when possible. */
    @Test
    void allocateRespectsAcceptsAndMeetsAllDemand() {
        // Source 0 may pay only demand 0, and source 1 is the only one able to pay demand 1.
        boolean[][] accepts = {{true, false}, {true, true}};
        // Source 1 is cheaper, but if it paid demand 0 it could not also cover demand 1, so demand
        // 0 must come from source 0.
        Allocation a = allocate(new int[]{5, 5}, new int[]{2, 1}, new int[]{5, 5}, accepts);
        assertTrue(a.payable());
        assertEquals(5, a.taken()[0][0]);
        assertEquals(5, a.taken()[1][1]);
        assertArrayEquals(new int[]{5, 5}, a.got());
    }

    /** Shortfalls report what was got but are unpayable; bad demands reject the whole request. */
    @Test
    void allocateShortfallAndInvalidDemand() {
        // The supply of -4 counts as nothing, so only 3 of the 5 arrive.
        Allocation partial = allocate(new int[]{3, -4}, new int[]{1, 1}, new int[]{5}, all(2, 1));
        assertFalse(partial.payable());
        assertArrayEquals(new int[]{3}, partial.got());
        assertEquals(0, partial.from(1));
        // A demand of 0 rejects the whole request, so nothing is got even though 9 would cover 2.
        Allocation bad = allocate(new int[]{9}, new int[]{1}, new int[]{2, 0}, all(1, 2));
        assertFalse(bad.payable());
        assertArrayEquals(new int[]{0, 0}, bad.got());
        // No demands at all is payable.
        assertTrue(allocate(new int[]{9}, new int[]{1}, new int[0], new boolean[1][0]).payable());
    }

    /** Merging sums by key in first-seen order and drops non-positive new entries only. */
    @Test
    void mergeByKey() {
        // "c" at -1 is dropped as new, "b" at 0 stays because it was already there, and "a" sums 2
        // + 1 = 3 in its first place.
        List<Pulled> out = merge(
                List.of(new Pulled("a", 2), new Pulled("b", 0)),
                List.of(new Pulled("c", -1), new Pulled("d", 4),
                        new Pulled("a", 1)));
        assertEquals(List.of(new Pulled("a", 3), new Pulled("b", 0),
                new Pulled("d", 4)), out);
    }

    /** A receipt names the first three positive kinds and counts the rest. */
    @Test
    void receiptLine() {
        // "z" at 0 is skipped, so a, b and c are named and d and e count as 2 more.
        List<Pulled> items = List.of(new Pulled("a", 1), new Pulled("z", 0),
                new Pulled("b", 2), new Pulled("c", 3), new Pulled("d", 4),
                new Pulled("e", 5));
        Line line = line(items);
        assertEquals(List.of("a", "b", "c"), line.named().stream().map(Pulled::key).toList());
        assertEquals(2, line.more());
    }

    /** Rechecks are due when never checked, on a backwards clock, or after 20 ticks; runs merge within 40. */
    @Test
    void timing() {
        assertTrue(recheck(NEVER, 0));
        // 50 is before 100, a backwards clock, so a recheck is due.
        assertTrue(recheck(100, 50));
        assertFalse(recheck(100, 119));
        // 120 - 100 = 20 ticks, exactly the limit, which is due.
        assertTrue(recheck(100, 120));
        assertTrue(sameRun(100, 140));
        // 40 apart is still the same run; 41 apart is due.
        assertFalse(due(100, 140));
        assertTrue(due(100, 141));
    }
}
