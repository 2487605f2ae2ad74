package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;
import host.Start;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The /fob command from the console: its sub-commands before and after a FOB is planted, and its permission. */
class FobCommandTest {

    /** With no FOB every sub-command says "No FOBs placed." (list and status) or refuses with it. */
    @Test
    void noFobs() {
        Session s = Start.boot(false);
        for (String sub : List.of("list", "status", "complete", "reset", "deliver", "overdue")) {
            assertEquals(List.of("[chat] No FOBs placed."), s.run("/fob " + sub), sub);
        }
        assertEquals(List.of("[chat] No ACTIVE FOB can call."), s.run("/fob sos"));
        assertEquals(List.of("[chat] No SOS is open."), s.run("/fob sos expire"));
    }

    /** A planted FOB is listed with its state; complete makes it ACTIVE, reset PLANTED again; deliver and overdue refuse without a route. */
    @Test
    void plantedFob() {
        Session s = FobTestWorld.withBeacon();
        String name = FobTestWorld.plant(s, 42, 42);
        assertTrue(s.run("/fob list").get(0).startsWith("[chat] " + name + " (#1) PLANTED (never won) at 42, 63, 42, 3 villagers"));
        assertTrue(s.run("/fob status").get(0).contains("raid 1 running (3 villagers at its start)"));
        assertTrue(s.run("/fob complete").contains("[chat] " + name + " is ACTIVE."));
        assertTrue(s.messages().contains("[FOB] gui.eternal_defense.fob.won " + name));
        assertTrue(s.run("/fob status").get(0).startsWith("[chat] " + name + " (#1) ACTIVE at"));
        assertTrue(s.run("/fob deliver").get(0).contains(name + " delivers nothing by itself now"));
        assertEquals(List.of("[chat] " + name + " has no running inspection."), s.run("/fob overdue"));
        assertTrue(s.run("/fob reset").get(0).startsWith("[chat] " + name + " is PLANTED again"));
        assertTrue(s.run("/fob list").get(0).startsWith("[chat] " + name + " (#1) PLANTED (never won) at"));
    }

    /** A player below permission level 2 does not get the command. */
    @Test
    void permission() {
        Session s = Start.boot(false);
        s.run("op 1");
        assertTrue(s.run("/fob list").get(0).startsWith("[chat] Unknown command"));
    }
}
