package dev.obdevel.beacon;

import static dev.obdevel.beacon.CatapultRules.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.obdevel.beacon.CatapultRules.Event;
import dev.obdevel.beacon.CatapultRules.Motion;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Catapult seller prices and gates, the swing, the load-settle-throw cycle, and the throw's flight. */
class CatapultRulesTest {

    /** Steps a motion n times with a fixed cup and goal and returns the events. */
    private static List<Event> run(Motion m, int n, boolean box, float goal) {
        List<Event> out = new ArrayList<>();
        for (int i = 0; i < n; i++) out.add(m.step(box, goal));
        return out;
    }

    /** Lots hold the level-5 tier's worth (at least one item) and cost the lot price each; the seller's gates report in order. */
    @Test
    void pricesAndSellerGates() {
        // LOT_VALUE / 3.2 per item fits 3 whole items; an item worth six lots still makes a lot of
        // 1.
        assertEquals(3, lotSize(RouteRules.plain("a", LOT_VALUE / 3.2)));
        assertEquals(1, lotSize(RouteRules.plain("b", LOT_VALUE * 6)));
        assertEquals(LOTS[1] * Economy.sellerLotPrice(), price(LOTS[1]));
        // A negative lot count costs 0.
        assertEquals(0, price(-2));
        // One gate is named even when several fail; null means the seller is open.
        assertEquals("base", closed(false, 0, false, false));
        assertEquals("down", closed(false, SELLER_LEVEL, true, true));
        assertEquals("research", closed(true, SELLER_LEVEL - 1, false, true));
        assertEquals("catapult", closed(true, SELLER_LEVEL, false, true));
        assertNull(closed(true, SELLER_LEVEL, true, true));
    }

    /** The arm eases up to the stop, holds, eases back through half-way, and rests outside the cycle. */
    @Test
    void swing() {
        assertEquals(0f, armAngle(0));
        assertEquals(0f, armAngle(-1));
        assertEquals(0f, armAngle(CYCLE));
        // Half the throw time gives a quarter of the stop angle, since (1/2)² = 1/4.
        assertEquals(STOP_DEGREES / 4, armAngle(THROW_TICKS / 2f), 1e-4f);
        assertEquals(STOP_DEGREES, armAngle(THROW_TICKS));
        assertEquals(STOP_DEGREES, armAngle(THROW_TICKS + HOLD_TICKS));
        // Half the reload time brings the arm back to half the stop angle.
        assertEquals(STOP_DEGREES / 2, armAngle(THROW_TICKS + HOLD_TICKS + RELOAD_TICKS / 2f), 1e-4f);
        float late = armAngle(CYCLE - 1);
        // Just before the cycle ends the arm dips a little under zero.
        assertTrue(late < 0 && late > -1, "late=" + late);
    }

    /** A cup loads, settles for SETTLE_TICKS, throws, releases once on RELEASE_TICK, and stays loaded while the throw runs. */
    @Test
    void loadSettleThrow() {
        Motion m = new Motion(0);
        assertEquals(Event.NONE, m.step(false, 90));
        // Without a box the motion does not turn toward the goal.
        assertEquals(0f, m.yaw);
        List<Event> first = run(m, SETTLE_TICKS, true, 0);
        assertEquals(Event.LOADED, first.get(0));
        assertEquals(Event.THROW, first.get(SETTLE_TICKS - 1));
        // Across the settle steps, LOADED comes first, THROW last, and NONE in between.
        assertEquals(SETTLE_TICKS - 2, first.stream().filter(e -> e == Event.NONE).count());
        List<Event> flight = run(m, CYCLE - 1, false, 0);
        // RELEASE comes on RELEASE_TICK and is the only event during the flight.
        assertEquals(Event.RELEASE, flight.get(RELEASE_TICK - 1));
        assertEquals(1, flight.stream().filter(e -> e != Event.NONE).count());
        assertTrue(m.throwing());
        assertTrue(m.loaded);
        // The CYCLE-th step after THROW ends the throw.
        m.step(false, 0);
        assertFalse(m.throwing());
        assertEquals(0f, m.armAngle(0.5f));
        List<Event> again = run(m, SETTLE_TICKS, true, 0);
        // The cup stays loaded through the throw, so loading again raises no LOADED.
        assertFalse(again.contains(Event.LOADED));
        assertEquals(Event.THROW, again.get(SETTLE_TICKS - 1));
    }

    /** Aims take the short way round; a throw waits until the turn has settled, and an unsteady tick restarts the count. */
    @Test
    void aimAndSettle() {
        Motion m = new Motion(10);
        m.aim(350);
        // From 10, aiming at 350 turns 20 degrees back to -10 instead of 340 forward.
        assertEquals(-10f, m.target, 1e-4f);
        Motion turning = new Motion(0);
        int steps = 0;
        boolean thrown = false;
        // The 400-step cap stops a motion that never throws from hanging the test.
        while (!thrown && steps < 400) {
            thrown = turning.step(true, 90) == Event.THROW;
            steps++;
        }
        assertTrue(thrown);
        assertTrue(steps > SETTLE_TICKS, "steps=" + steps);
        assertEquals(90f, turning.yaw, 0.6f);
        Motion jolted = new Motion(0);
        run(jolted, SETTLE_TICKS / 2, true, 0);
        jolted.step(true, 90);
        // One step toward 90 mid-settle restarts the count, so SETTLE_TICKS − 1 steady steps are
        // not enough.
        assertFalse(run(jolted, SETTLE_TICKS - 1, true, 0).contains(Event.THROW));
    }

    /** Rest yaws face the placer snapped to quarter turns in [-180, 180); throws fly at 45 degrees toward yawTo's target, started early by their travel. */
    @Test
    void restAndFlight() {
        assertEquals(-180f, restFor(30));
        // 44 and 46 fall on either side of the 45-degree snap boundary.
        assertEquals(-180f, restFor(44));
        assertEquals(90f, restFor(46));
        assertEquals(-90f, restFor(-90));
        assertEquals(0f, restFor(180));
        // Travel starts the throw early: a distance of 10 moves it from 100 to 75, a distance of 1
        // moves it to 97, and false means no early start.
        assertEquals(75L, spawnAt(100, 10, true));
        assertEquals(97L, spawnAt(100, 1, true));
        assertEquals(100L, spawnAt(100, 10, false));
        double[][] targets = {{5, 0}, {0, 5}, {-3, -4}, {2, -7}};
        for (double[] d : targets) {
            // The throw starts from the block centre, 0.5 0.5.
            double[] r = release(yawTo(0.5, 0.5, 0.5 + d[0], 0.5 + d[1]), 2.0);
            // A zero cross product means no sideways drift.
            assertEquals(0, r[3] * d[1] - r[5] * d[0], 1e-4, "sideways");
            assertTrue(r[3] * d[0] + r[5] * d[1] > 0, "toward target");
            // The vertical speed equals the horizontal speed, which makes a 45-degree throw; 0.707
            // × 2.0 = 1.414.
            assertEquals(r[4], Math.hypot(r[3], r[5]), 1e-6);
            assertEquals(0.707 * 2.0, r[4], 1e-12);
            // Whatever the direction, the release point is 0.475 out from the centre and 1.68125
            // high.
            assertEquals(0.475, Math.hypot(r[0] - 0.5, r[2] - 0.5), 1e-9);
            assertEquals(1.68125, r[1], 1e-12);
        }
    }
}
