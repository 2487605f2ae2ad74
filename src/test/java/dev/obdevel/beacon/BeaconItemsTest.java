package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;
import host.Start;

import org.junit.jupiter.api.Test;

/** The beacon items: the defense beacon placed after its confirmation, the recovery shovel, the guide. */
class BeaconItemsTest {

    /** Confirmed, the beacon is planted and the campaign installed: the FOB Beacon is no longer refused for want of it. */
    @Test
    void placeBeacon() {
        Session s = Start.boot(true);
        FobTestWorld.run(s, "give eternal_defense:beacon", "use 5 63 5");
        assertTrue(FobTestWorld.screen(s).contains("gui.eternal_defense.beacon.confirm_place 5 63 5"), s.screen().toString());
        s.run("press gui.yes");
        // Dev is the name of the session's player.
        assertTrue(s.messages().contains("gui.eternal_defense.beacon.planted Dev"), s.messages().toString());
        FobTestWorld.run(s, "give eternal_defense:fob_beacon", "use 300 63 300");
        // A far spot is now refused for not_village rather than for a missing beacon, which shows
        // the beacon counts.
        assertTrue(s.messages().contains("gui.eternal_defense.fob.refused.not_village 5 3"), s.messages().toString());
    }

    /** Mistakes: a "no" places nothing; a second beacon is refused while one stands. */
    @Test
    void placeRefused() {
        Session s = Start.boot(true);
        FobTestWorld.run(s, "give eternal_defense:beacon", "use 5 63 5", "press gui.no");
        // After "no", the single beacon is still in the inventory.
        assertTrue(String.join("\n", s.run("inv")).contains("1 eternal_defense:beacon"));
        // The kept beacon is placed at 5 63 5 first, so the second one, at 20 63 20, meets a
        // standing beacon.
        FobTestWorld.run(s, "use 5 63 5", "press gui.yes", "give eternal_defense:beacon", "use 20 63 20", "press gui.yes");
        assertTrue(s.messages().contains("gui.eternal_defense.beacon.already"), s.messages().toString());
    }

    /** The shovel relocates the logistics hub; on the beacon it asks first, then removes it and hands it back; a zombie struck with it is knocked back, unhurt. */
    @Test
    void shovel() {
        Session s = FobTestWorld.withBeacon();
        FobTestWorld.run(s, "give eternal_defense:logistics_hub", "use 6 63 26", "give eternal_defense:controller", "use 6 64 26");
        assertTrue(s.messages().contains("gui.eternal_defense.base.relocated"), s.messages().toString());
        // After the move the hub is back in the inventory, one of it.
        assertTrue(String.join("\n", s.run("inv")).contains("1 eternal_defense:logistics_hub"));
        // The beacon's own position, so this use asks before removing it.
        s.run("use 5 63 5");
        assertTrue(FobTestWorld.screen(s).contains("gui.eternal_defense.beacon.confirm_remove.title"), s.screen().toString());
        s.run("press gui.yes");
        assertTrue(s.messages().contains("gui.eternal_defense.beacon.removed Dev"), s.messages().toString());
        assertTrue(String.join("\n", s.run("inv")).contains("1 eternal_defense:beacon"));
        s.run("summon zombie 3 64 3");
        String hit = String.join("\n", s.run("hit zombie 5"));
        // The zombie keeps 20.0 health; the hit is cancelled and only knocks it back.
        assertTrue(hit.contains("cancelled; its health 20.0, knocked back"), hit);
    }

    /** Using the guide opens its screen. */
    @Test
    void guide() {
        Session s = Start.boot(true);
        FobTestWorld.run(s, "give eternal_defense:guide", "use");
        // The first line of the screen verb names the open screen class.
        assertEquals("[screen GuideScreen]", s.run("screen").get(0));
        assertTrue(FobTestWorld.screen(s).contains("gui.eternal_defense.guide.body"), s.screen().toString());
    }
}
