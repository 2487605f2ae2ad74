package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;
import host.Start;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** The power grid with Create's dynamos, shock boxes and the spotlight, and the hub's Create part, run from the start with a client. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PowerGridJobsTest {
    /**
     * The tests share one game; each builds at its own corner, 20 blocks out, so their networks
     * never meet.
     */
    private Session s;

    /** One client game with a planted beacon; each test uses its own spot of the zone. */
    @BeforeAll
    void boot() {
        s = Start.boot(true);
        run("give eternal_defense:beacon", "use 0 63 0 up", "press gui.yes");
    }

    private void run(String... lines) {
        for (String l : lines) s.run(l);
    }

    /** The player's messages since {@code from}. */
    private List<String> since(int from) {
        // A view over the full list; callers pass the size taken before the step they check.
        List<String> m = s.messages();
        return m.subList(from, m.size());
    }

    /** A dynamo at x 63 z with a power pole on top. */
    private void pole(int x, int z) {
        // Both items are used on the same cell, so the pole lands on top of the dynamo.
        run("give eternal_defense:shaft_dynamo", "use " + x + " 63 " + z + " up",
                "give eternal_defense:power_pole", "use " + x + " 63 " + z + " up");
    }

    /** A turning shaft dynamo under a pole runs the network: its read-out shows it working, with the shock box's stress as demand. */
    @Test
    void dynamoRunsTheNetworkAndChargesABox() {
        pole(20, 20);
        run("give eternal_defense:shock_box", "use 20 63 16 up", "give eternal_defense:electric_wire",
                "use 20 64 20 up", "use 20 63 16 up", "spin 20 63 20 64", "tick 10", "select 8", "tp 20 64 18");
        // Counted after setup, so only the two read-outs below are compared.
        int from = s.messages().size();
        run("useblock 20 63 20", "useblock 20 63 16");
        assertEquals(List.of("gui.eternal_defense.power.dynamo.working block.eternal_defense.shaft_dynamo 64 8",
                "gui.eternal_defense.power.dynamo.own 512 8", "gui.eternal_defense.power.dynamo.network 512 1 0 1",
                "gui.eternal_defense.power.box_on 100 0"), since(from));
    }

    /** A charged box electrifies the barbed wire linked to it: a zombie in it takes the shock (5) instead of the cut, and slows. */
    @Test
    void chargedBoxShocksBarbedWire() {
        pole(-20, 20);
        // Two wires: pole to box, then box to barbed wire; the zombie is summoned on the barbed
        // wire's cell.
        run("give eternal_defense:shock_box", "use -20 63 16 up", "give eternal_defense:barbed_wire", "use -20 63 14 up",
                "give eternal_defense:electric_wire 2", "use -20 64 20 up", "use -20 63 16 up", "use -20 63 16 up",
                "use -20 63 14 up", "spin -20 63 20 64", "tick 10", "summon minecraft:zombie -20 63 14", "tick 1");
        // 20 minus the shock of 5 gives 15.0; the second mobs call only builds the failure
        // message.
        assertTrue(s.run("mobs").contains("minecraft:zombie at -20 63 14 health 15.0/20.0 effects [minecraft:slowness]"),
                s.run("mobs").toString());
        // The zombie is removed so it cannot wander into the other tests' builds.
        run("kill all");
    }

    /** Wire refusals: barbed wire to a pole cannot pair, a pole 19 blocks off is too far; a still dynamo leaves the network down. */
    @Test
    void wireRefusalsAndStillDynamo() {
        pole(-20, -20);
        // The two poles stand 19 blocks apart along z.
        pole(-20, -1);
        run("give eternal_defense:barbed_wire", "use -20 63 -24 up", "give eternal_defense:electric_wire 2");
        int from = s.messages().size();
        // A start on barbed wire, then the pole, is the pairing refusal; a fresh start on one
        // pole, then the other, is the distance refusal. The dynamo at z -1 is never spun.
        run("use -20 63 -24 up", "use -20 64 -20 up", "use -20 64 -20 up", "use -20 64 -1 up",
                "tick 10", "select 8", "tp -20 64 -3", "useblock -20 63 -1");
        assertEquals(List.of("gui.eternal_defense.power.wire.start", "gui.eternal_defense.power.wire.pair",
                "gui.eternal_defense.power.wire.start", "gui.eternal_defense.power.wire.far 16",
                "gui.eternal_defense.power.dynamo.still block.eternal_defense.shaft_dynamo 0 8",
                "gui.eternal_defense.power.dynamo.own 0 0", "gui.eternal_defense.power.dynamo.network 0 0 0 0"), since(from));
    }

    /** A powered spotlight lays its light blocks where its beam lands; a plain click turns it an eighth. */
    @Test
    void spotlightLightsAndTurns() {
        pole(20, -20);
        // Fifty ticks give the powered lens time to lay its beam.
        run("give eternal_defense:spotlight", "use 20 63 -16 up", "spin 20 63 -20 64", "tick 50");
        int glow = 0;
        // The beam's cells drop five blocks through the open air below the lens's level.
        for (int x = 5; x <= 35; x++) {
            for (int z = -31; z <= -1; z++) {
                for (String l : s.run("block " + x + " 59 " + z)) if (l.endsWith("spotlight_glow")) glow++;
            }
        }
        assertTrue(glow > 0, "no light blocks");
        run("select 8", "tp 20 64 -14");
        int from = s.messages().size();
        run("useblock 20 63 -16");
        // Only the prefix is fixed; the rest of the line is not compared.
        assertTrue(since(from).get(0).startsWith("gui.eternal_defense.spotlight.on block.eternal_defense.spotlight"), since(from).toString());
    }

    /** Create's belt ending on a logistics hub's part cell hands its items into the hub: the held stack goes, the hub counts one slot used. */
    @Test
    void hubPartTakesBeltInput() {
        run("give eternal_defense:logistics_hub", "use 6 63 26 up", "give eternal_defense:mg_turret_ammo 10");
        // The belt ends on the hub's part cell beside its base; all ten held rounds pass into the
        // hub.
        assertEquals("belt gave 10; holding nothing", s.run("belt 7 63 26").get(0));
        run("select 8", "tp 6 64 24", "useblock 6 63 26");
        assertTrue(s.screen().contains("gui.eternal_defense.hub.used 1 270"), s.screen().toString());
        // Closed so the shared game has no screen open for the next test.
        run("close");
    }
}
