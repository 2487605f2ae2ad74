package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** The supply catapult at a FOB and the drill harvester's planting check. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class CatapultHarvesterTest {
    private Session s;
    private String name;

    /** An ACTIVE FOB at 42 63 42 with a supply catapult placed in its zone at 46 63 38. */
    @BeforeAll
    void fob() {
        s = FobTestWorld.withBeacon();
        name = FobTestWorld.plant(s, 42, 42);
        FobTestWorld.run(s, "/fob complete", "give eternal_defense:supply_catapult", "use 46 63 38");
    }

    /** Placed at the FOB it links; using it tells its status, ready once the research reaches the seller's level 5. */
    @Test
    void catapult() {
        assertTrue(s.messages().contains("gui.eternal_defense.catapult.linked " + name), s.messages().toString());
        FobTestWorld.run(s, "useblock 46 63 38");
        assertTrue(s.messages().contains("gui.eternal_defense.catapult.status.closed.research " + name + " 0 5"), s.messages().toString());
        FobTestWorld.run(s, "give diamond 60", "useblock 42 63 42");
        for (int i = 0; i < 6; i++) s.run("button 14");
        assertTrue(s.messages().contains("[FOB] gui.eternal_defense.fob.research.levelup.seller " + name + " 5"), s.messages().toString());
        FobTestWorld.run(s, "close", "useblock 46 63 38");
        assertTrue(s.messages().contains("gui.eternal_defense.catapult.status.ready " + name + " 0 4"), s.messages().toString());
    }

    /** Refusals: a catapult outside any FOB, a second one at the same FOB, a drill harvester off an infected core. */
    @Test
    void refusals() {
        FobTestWorld.run(s, "give eternal_defense:supply_catapult", "use 300 63 300");
        assertTrue(s.messages().contains("gui.eternal_defense.catapult.refused.not_fob"), s.messages().toString());
        s.run("use 38 63 38");
        assertTrue(s.messages().contains("gui.eternal_defense.catapult.refused.has_catapult"), s.messages().toString());
        FobTestWorld.run(s, "give eternal_defense:drill_harvester", "use 50 63 50");
        assertTrue(s.messages().contains("gui.eternal_defense.harvester.refused.not_core"), s.messages().toString());
        assertEquals("50 64 50: minecraft:air", s.run("block 50 64 50").get(0));
    }
}
