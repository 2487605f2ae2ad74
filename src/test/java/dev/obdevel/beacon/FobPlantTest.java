package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;
import host.Start;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Planting a FOB Beacon in a village, naming it with a name tag and taking it back with the recovery shovel. */
class FobPlantTest {

    /** In a village with the beacon installed the FOB is saved under its codename, tags the three villagers and calls its raid. */
    @Test
    void plantInVillage() {
        Session s = FobTestWorld.withBeacon();
        String name = FobTestWorld.plant(s, 42, 42);
        assertTrue(name.startsWith("FOB "), name);
        assertTrue(s.messages().contains("[FOB] gui.eternal_defense.fob.raid_started " + name + " 3 2"), s.messages().toString());
        assertTrue(s.run("/fob list").get(0).startsWith("[chat] " + name + " (#1) PLANTED (never won) at 42, 63, 42, 3 villagers"));
        assertEquals("42 63 42: eternal_defense:fob_beacon with PartsEntity", s.run("block 42 63 42").get(0));
    }

    /** Refusals: no defense beacon, then outside a village; neither places the block. */
    @Test
    void refusals() {
        Session s = Start.boot(true);
        FobTestWorld.village(s, 42, 42);
        FobTestWorld.run(s, "give eternal_defense:fob_beacon", "use 42 63 42");
        assertTrue(s.messages().contains("gui.eternal_defense.fob.refused.no_beacon 5 3"), s.messages().toString());
        FobTestWorld.run(s, "give eternal_defense:beacon", "use 5 63 5", "press gui.yes", "select 0", "use 300 63 300");
        assertTrue(s.messages().contains("gui.eternal_defense.fob.refused.not_village 5 3"), s.messages().toString());
        assertEquals("300 63 300: minecraft:air", s.run("block 300 63 300").get(0));
        assertEquals(List.of("[chat] No FOBs placed."), s.run("/fob list"));
    }

    /** A named name tag renames it, a blank one is refused; the shovel removes it after its confirmation and hands the item back. */
    @Test
    void renameAndRemove() {
        Session s = FobTestWorld.withBeacon();
        String name = FobTestWorld.plant(s, 42, 42);
        FobTestWorld.run(s, "give name_tag", "useblock 42 63 42");
        assertTrue(s.messages().contains("gui.eternal_defense.fob.rename.blank"), s.messages().toString());
        FobTestWorld.run(s, "name Fort Alpha", "useblock 42 63 42");
        assertTrue(s.messages().contains("[FOB] gui.eternal_defense.fob.renamed " + name + " Fort Alpha"), s.messages().toString());
        FobTestWorld.run(s, "give eternal_defense:controller", "use 42 63 42", "press gui.no");
        assertTrue(s.run("/fob list").get(0).startsWith("[chat] Fort Alpha (#1)"));
        FobTestWorld.run(s, "use 42 63 42", "press gui.yes");
        assertTrue(s.messages().contains("[FOB] gui.eternal_defense.fob.removed Dev Fort Alpha"), s.messages().toString());
        assertEquals(List.of("[chat] No FOBs placed."), s.run("/fob list"));
        assertTrue(String.join("\n", s.run("inv")).contains("1 eternal_defense:fob_beacon"));
        assertEquals("42 63 42: minecraft:air", s.run("block 42 63 42").get(0));
    }
}
