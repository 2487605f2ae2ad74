package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;

import org.junit.jupiter.api.Test;

/** A FOB's raid ends: lost with its villagers, repaired, won; the SOS of an ACTIVE FOB opens and runs out. */
class FobRaidTest {

    /** The villagers die in the raid: the FOB is DOWN; the repair pays 28 Ardent Energy, brings the three back and calls a new raid. */
    @Test
    void lostAndRepaired() {
        Session s = FobTestWorld.withBeacon();
        String name = FobTestWorld.plant(s, 42, 42);
        FobTestWorld.run(s, "kill villager", "tick 40");
        assertTrue(s.messages().contains("[FOB] gui.eternal_defense.fob.lost_villagers " + name), s.messages().toString());
        assertTrue(s.run("/fob list").get(0).contains("DOWN (never won) at 42, 63, 42, 0 villagers"));
        FobTestWorld.run(s, "useblock 42 63 42", "button 6");
        assertTrue(FobTestWorld.screen(s).contains("fob.result.no_energy"), s.screen().toString());
        FobTestWorld.run(s, "give eternal_defense:ardent_energy 28", "button 6");
        assertTrue(s.messages().contains("[FOB] gui.eternal_defense.fob.repaired Dev " + name + " 3"), s.messages().toString());
        assertTrue(FobTestWorld.screen(s).contains("fob.result.repaired_raid"), s.screen().toString());
        assertTrue(s.run("/fob list").get(0).contains("PLANTED (never won) at 42, 63, 42, 3 villagers, zone 27 sections, raid 2 running"));
    }

    /** The raid's five waves (wave n: n pillagers and n vindicators) killed one after another: won, the FOB is ACTIVE, with no /fob complete. */
    @Test
    void wonWaveByWave() {
        Session s = FobTestWorld.withBeacon();
        String name = FobTestWorld.plant(s, 42, 42);
        for (int wave = 1; wave <= 5; wave++) {
            s.run("tick 1");
            assertTrue(s.run("kill pillager").contains("killed " + wave), "wave " + wave);
            assertTrue(s.run("kill vindicator").contains("killed " + wave), "wave " + wave);
        }
        s.run("tick 20");
        assertTrue(s.messages().contains("[FOB] gui.eternal_defense.fob.won " + name), s.messages().toString());
        assertTrue(s.run("/fob status").get(0).startsWith("[chat] " + name + " (#1) ACTIVE at"));
    }

    /** Won, the FOB is ACTIVE; its SOS opens (a second is refused) and, run out, puts it DOWN. */
    @Test
    void wonThenSos() {
        Session s = FobTestWorld.withBeacon();
        String name = FobTestWorld.plant(s, 42, 42);
        s.run("/fob complete");
        assertTrue(s.messages().contains("[FOB] gui.eternal_defense.fob.won " + name), s.messages().toString());
        assertTrue(s.run("/fob sos").contains("[chat] SOS called at " + name + "."));
        assertTrue(s.run("/fob sos").contains("[chat] An SOS is already open at " + name + ": only one at a time."));
        assertTrue(s.run("/fob list").get(1).startsWith("[chat] SOS open at " + name));
        FobTestWorld.run(s, "/fob sos expire", "tick 40");
        assertTrue(s.messages().contains("[FOB] gui.eternal_defense.fob.sos.expired " + name), s.messages().toString());
        assertTrue(s.run("/fob status").get(0).startsWith("[chat] " + name + " (#1) DOWN at"));
    }
}
