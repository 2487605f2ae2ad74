package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;

import org.junit.jupiter.api.Test;

/** Rail routes: a delivery gate at an ACTIVE FOB, a receiving gate at home, linked and ridden in a minecart. */
class RouteTest {

    /** An ACTIVE FOB planted at x 63 42, its delivery gate on a rail at x 64 36 and the receiving gate at 12 64 12, linked on its screen. */
    private static Session route(int x) {
        // Each test builds its own world, so the message checks see only this route's history.
        Session s = FobTestWorld.withBeacon();
        FobTestWorld.plant(s, x, 42);
        // The order matters: complete the FOB, place the delivery gate on its rail, go home, place
        // and link the receiving gate, then board a cart.
        FobTestWorld.run(s, "/fob complete", "setblock " + x + " 64 36 rail", "give eternal_defense:delivery_gate",
                "use " + x + " 64 36", "tp 10 64 10", "setblock 12 64 12 rail", "give eternal_defense:receiving_gate",
                "use 12 64 12", "button 10", "close", "summon minecart 12 64 20", "ride 12.5 64 20");
        return s;
    }

    /** Home gate, far gate (the first ride commissions the route), home again: the haul lands in the receiving gate's depot. */
    @Test
    void rideRoute() {
        Session s = route(200);
        assertTrue(s.messages().contains("gui.eternal_defense.gate.linked " + name(s)), s.messages().toString());
        // The first pass through the home gate starts the first trip.
        assertTrue(FobTestWorld.run(s, "ride 12.5 64 5").contains("[chat] gui.eternal_defense.route.pass.started_first " + name(s)));
        // Riding from z 30 to z 40 crosses the delivery gate at z 36, which commissions the route.
        FobTestWorld.run(s, "ride 200.5 64 30", "ride 200.5 64 40");
        assertTrue(s.messages().contains("[FOB] gui.eternal_defense.route.opened " + name(s) + " Dev 17"), s.messages().toString());
        FobTestWorld.run(s, "ride 200.5 64 30", "ride 12.5 64 20", "ride 12.5 64 5");
        assertTrue(s.messages().stream().anyMatch(m -> m.startsWith("gui.eternal_defense.route.pass.complete ")), s.messages().toString());
        assertTrue(s.run("/fob status").get(0).contains("route open (T 333 ticks, inspection 576000 ticks)"));
        s.run("useblock 11 64 12");
        // The trip's haul, 2 redstone, sits in depot slot 0.
        assertEquals("shift 0: moved 2 minecraft:redstone in GateMenu", s.run("shift 0").get(0));
    }

    /** A hopper under the linked receiving gate draws the FOB depot's items; one feeding the gate keeps its stack, as nothing can be put in. */
    @Test
    void hopperDrawsDepot() {
        Session s = route(200);
        // The redstone lands in the first hotbar slot, below the depot's slots and the inventory's rows.
        FobTestWorld.run(s, "give minecraft:redstone 2", "useblock 11 64 12", "shift " + (FobData.DEPOT_SLOTS + 27), "close");
        // One hopper pull moves one item.
        assertEquals("hopper pulled 1 minecraft:redstone", s.run("hopper 11 64 12").get(0));
        assertTrue(s.run("hopper 11 64 12 in").get(0).startsWith("hopper gave 0;"));
    }

    /** Refusals: a gate off the rails, a delivery gate outside a FOB, a receiving gate outside the base zone, a route under 128 blocks; the shovel picks a gate back up. */
    @Test
    void refusals() {
        Session s = route(42);
        FobTestWorld.run(s, "ride 12.5 64 5", "ride 42.5 64 30", "ride 42.5 64 40");
        // The gates stand 38 blocks apart.
        assertTrue(s.messages().contains("gui.eternal_defense.route.pass.too_close 38 128"), s.messages().toString());
        // Nothing stands at 300 64 300 yet, so the gate is refused for lack of a rail.
        FobTestWorld.run(s, "give eternal_defense:delivery_gate", "use 300 64 300");
        assertTrue(s.messages().contains("gui.eternal_defense.gate.refused.rail"), s.messages().toString());
        FobTestWorld.run(s, "setblock 300 64 300 rail", "use 300 64 300");
        assertTrue(s.messages().contains("gui.eternal_defense.gate.refused.not_fob"), s.messages().toString());
        // The rail at 300 64 300 lies outside the base zone, so the receiving gate is refused
        // there.
        FobTestWorld.run(s, "give eternal_defense:receiving_gate", "use 300 64 300");
        assertTrue(s.messages().contains("gui.eternal_defense.gate.refused.zone"), s.messages().toString());
        FobTestWorld.run(s, "give eternal_defense:controller", "use 11 64 12");
        assertTrue(s.messages().contains("gui.eternal_defense.gate.picked_up"), s.messages().toString());
        assertEquals("11 64 12: minecraft:air", s.run("block 11 64 12").get(0));
    }

    /** The FOB's codename, from its planting. */
    private static String name(Session s) {
        for (String m : s.messages()) {
            // The codename is whatever follows the planting message's prefix.
            if (m.startsWith("[FOB] gui.eternal_defense.fob.won ")) return m.substring("[FOB] gui.eternal_defense.fob.won ".length());
        }
        // Without a planting message there is no name; failing with every message shows what the
        // route printed instead.
        throw new AssertionError(s.messages().toString());
    }
}
