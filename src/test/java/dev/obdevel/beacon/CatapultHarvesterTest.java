package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** The supply catapult at a FOB, and the drill harvester on an infected core whose boxes the catapult throws. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class CatapultHarvesterTest {
    private Session s;
    private String name;

    /** An ACTIVE FOB at 42 63 42 with a supply catapult placed in its zone at 46 63 38. */
    @BeforeAll
    void fob() {
        s = FobTestWorld.withBeacon();
        name = FobTestWorld.plant(s, 42, 42);
        // The FOB is made active before the catapult is placed, so placement links it.
        FobTestWorld.run(s, "/fob complete", "give eternal_defense:supply_catapult", "use 46 63 38");
    }

    /** Placed at the FOB it links; using it tells its status, ready once the research reaches the seller's level 5. */
    @Test
    void catapult() {
        assertTrue(s.messages().contains("gui.eternal_defense.catapult.linked " + name), s.messages().toString());
        FobTestWorld.run(s, "useblock 46 63 38");
        // Research stands at level 0 and the seller needs 5.
        assertTrue(s.messages().contains("gui.eternal_defense.catapult.status.closed.research " + name + " 0 5"), s.messages().toString());
        FobTestWorld.run(s, "give diamond 60", "useblock 42 63 42");
        // Button 14 is pressed six times; the level-5 message confirms the research was bought.
        for (int i = 0; i < 6; i++) s.run("button 14");
        assertTrue(s.messages().contains("[FOB] gui.eternal_defense.fob.research.levelup.seller " + name + " 5"), s.messages().toString());
        FobTestWorld.run(s, "close", "useblock 46 63 38");
        assertTrue(s.messages().contains("gui.eternal_defense.catapult.status.ready " + name + " 0 4"), s.messages().toString());
    }

    /** Planted on the core of a won trenches heart, the harvester fills a box; its catapult throws it to the beacon, or onto the drone pad when one stands at home. */
    @Test
    void harvester() {
        Session h = FobTestWorld.withBeacon();
        // The heart is built and entered and its fight run for 3700 ticks; kill all ends it so the
        // core counts as won.
        FobTestWorld.run(h, "tp 0 64 -768", "/obdevel infection build trenches old", "useblock 0 64 -768", "tick 3700",
                "kill all", "tick 20");
        String status = String.join("\n", h.run("/obdevel infection status"));
        // Coordinates may be negative, hence the optional minus sign.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("core at (-?\\d+), (-?\\d+), (-?\\d+)").matcher(status);
        assertTrue(m.find(), status);
        int x = Integer.parseInt(m.group(1)), y = Integer.parseInt(m.group(2)), z = Integer.parseInt(m.group(3));
        // The player stands one block above and three blocks toward negative z from the core
        // before planting on it.
        FobTestWorld.run(h, "tp " + x + " " + (y + 1) + " " + (z - 3), "give eternal_defense:drill_harvester", "use " + x + " " + y + " " + z);
        String prefix = "[FOB] gui.eternal_defense.harvester.planted Dev ";
        // The drill's name follows the fixed prefix of the planted message; orElseThrow fails if
        // nothing was planted.
        String drill = h.messages().stream().filter(t -> t.startsWith(prefix)).findFirst().orElseThrow().substring(prefix.length());
        // The heart's blocks lie where its random layout put them: the catapult takes the first side with room.
        for (int[] d : new int[][] {{3, 0}, {-3, 0}, {0, 3}, {0, -3}}) {
            // Stops at the first side that linked; a refused spot leaves the next side to try.
            if (h.messages().contains("gui.eternal_defense.catapult.linked " + drill)) break;
            FobTestWorld.run(h, "give eternal_defense:supply_catapult", "use " + (x + d[0]) + " " + y + " " + (z + d[1]));
        }
        assertTrue(h.messages().contains("gui.eternal_defense.catapult.linked " + drill), h.messages().toString());
        // Eight units an hour: the box of four is full after half an hour (36000 ticks), then thrown and landed.
        FobTestWorld.run(h, "tick 36600");
        assertTrue(h.messages().contains("[FOB] gui.eternal_defense.harvester.landed " + drill + " 4"), h.messages().toString());
        // With a drone pad at home the next box comes down on the pad as a parcel, which hands it to the pad's storage.
        FobTestWorld.run(h, "tp 5 64 9", "give eternal_defense:drone_pad", "use 5 63 11", "tp " + x + " " + (y + 1) + " " + (z - 3), "tick 36000");
        assertTrue(h.messages().contains("[FOB] gui.eternal_defense.harvester.landed_pad " + drill + " 4"), h.messages().toString());
        FobTestWorld.run(h, "tp 5 64 9", "useblock 5 63 11", "button 0");
        // shift 0 moves the pad storage's first slot into the inventory.
        String took = FobTestWorld.run(h, "shift 0").toString();
        assertTrue(took.contains("moved 4 eternal_defense:infected_ardent_energy"), took);
    }

    /** Refusals: a catapult outside any FOB, a second one at the same FOB, a drill harvester off an infected core. */
    @Test
    void refusals() {
        FobTestWorld.run(s, "give eternal_defense:supply_catapult", "use 300 63 300");
        assertTrue(s.messages().contains("gui.eternal_defense.catapult.refused.not_fob"), s.messages().toString());
        // 38 63 38 lies in the same FOB as the catapult placed at setup.
        s.run("use 38 63 38");
        assertTrue(s.messages().contains("gui.eternal_defense.catapult.refused.has_catapult"), s.messages().toString());
        FobTestWorld.run(s, "give eternal_defense:drill_harvester", "use 50 63 50");
        assertTrue(s.messages().contains("gui.eternal_defense.harvester.refused.not_core"), s.messages().toString());
        // A refused harvester leaves the block above the target empty.
        assertEquals("50 64 50: minecraft:air", s.run("block 50 64 50").get(0));
    }
}
