package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** The FOB screen: opened by using the block; its buttons and what each one shows. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class FobScreenTest {
    private Session s;

    /** One planted FOB, made ACTIVE, with its screen open. */
    @BeforeAll
    void plant() {
        s = FobTestWorld.withBeacon();
        FobTestWorld.plant(s, 42, 42);
        FobTestWorld.run(s, "/fob complete", "useblock 42 63 42");
    }

    /** Buying a supply flare for 4 Ardent Energy shows "bought" and puts the flare in the inventory. */
    @Test
    void buyFlare() {
        FobTestWorld.run(s, "give eternal_defense:ardent_energy 4", "button 1");
        assertTrue(FobTestWorld.screen(s).contains("gui.eternal_defense.fob.result.bought.supply"), s.screen().toString());
        String inv = String.join("\n", s.run("inv"));
        assertTrue(inv.contains("1 eternal_defense:supply_flare") && !inv.contains("ardent_energy"), inv);
    }

    /** The other buttons: a flare without energy, the raid call of an ACTIVE FOB, gate and catapult without materials, a research emerald with and without one carried. */
    @Test
    void buttons() {
        s.run("button 2");
        assertTrue(FobTestWorld.screen(s).contains("fob.result.no_energy"), s.screen().toString());
        s.run("button 4");
        assertTrue(FobTestWorld.screen(s).contains("fob.raid.not_now"), s.screen().toString());
        s.run("button 5");
        assertTrue(FobTestWorld.screen(s).contains("fob.result.no_materials"), s.screen().toString());
        s.run("button 3");
        s.run("button 8");
        assertTrue(FobTestWorld.screen(s).contains("fob.result.no_materials"), s.screen().toString());
        FobTestWorld.run(s, "give emerald 1", "button 10");
        assertTrue(FobTestWorld.screen(s).contains("fob.research.given"), s.screen().toString());
        FobTestWorld.run(s, "button 10");
        assertTrue(FobTestWorld.screen(s).contains("fob.research.short.emerald"), s.screen().toString());
    }

    /** Reset to PLANTED (its raid stopped), the FOB's raid is called from the screen. */
    @Test
    void callRaid() {
        FobTestWorld.run(s, "/fob reset", "button 4");
        assertTrue(FobTestWorld.screen(s).contains("fob.result.raid_called"), s.screen().toString());
        assertTrue(s.run("/fob status").get(0).contains("raid 2 running (3 villagers at its start)"));
        s.run("/fob complete");
    }

    /** Gate and catapult bought with their materials: each item lands in the inventory. */
    @Test
    void fabricate() {
        FobTestWorld.run(s, "give iron_ingot 56", "give redstone 16", "give diamond 6", "give string 16", "button 5");
        assertTrue(FobTestWorld.screen(s).contains("fob.result.bought.gate"), s.screen().toString());
        s.run("button 8");
        assertTrue(FobTestWorld.screen(s).contains("fob.result.bought.catapult"), s.screen().toString());
        String inv = String.join("\n", s.run("inv"));
        assertTrue(inv.contains("1 eternal_defense:delivery_gate") && inv.contains("1 eternal_defense:supply_catapult"), inv);
    }
}
