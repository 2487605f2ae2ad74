package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;
import host.Start;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

/** The drone pad, run from the start with a client: its deck, panel, storage, drones and cores. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DronePadJobsTest {
    private Session s;

    /** One client game with a planted beacon and a pad at 0 63 6 (facing north). */
    @BeforeAll
    void boot() {
        s = Start.boot(true);
        run("give eternal_defense:beacon", "use 0 63 0", "press gui.yes", "give eternal_defense:drone_pad", "use 0 63 6");
    }

    private List<String> run(String... lines) {
        List<String> out = new java.util.ArrayList<>();
        for (String l : lines) out.addAll(s.run(l));
        return out;
    }

    /** Shift-clicks the first storage slots of the open pad menu: what they gave out. */
    private String takeAll() {
        // Reads only the first four storage slots; anything further along is not reported.
        return run("shift 0", "shift 1", "shift 2", "shift 3").toString();
    }

    /** The screen's text run together, since long keys wrap over lines. */
    private String screen() {
        return String.join("", s.screen());
    }

    /** Refusals: a second pad, a recovery with no death, switching an unowned sweeper, buying with no energy. */
    @Test
    @Order(1)
    void padRefusals() {
        run("give eternal_defense:drone_pad", "use 5 63 -6");
        assertTrue(s.messages().contains("gui.eternal_defense.base.drone_pad_one"), s.messages().toString());
        // The refused pad is not placed; its item stays with the player.
        assertTrue(run("block 5 63 -6").get(0).endsWith("minecraft:air"));
        // The screen shows an action's result on its next tick.
        run("useblock 0 63 6", "button 1", "button 20", "tick");
        assertTrue(screen().contains("result.4"), screen());
        // Following the javadoc's order, these are the unowned sweeper, then buying with no
        // energy.
        run("button 2", "button 21", "tick");
        assertTrue(screen().contains("result.9"), screen());
        run("button 20", "tick");
        assertTrue(screen().contains("result.2"), screen());
        run("close");
    }

    /** The job: the pad builds its deck and opens its panel; after a death the recovery drone brings the drops to storage, which gives them out. */
    @Test
    @Order(2)
    void recoveryBringsDropsToThePad() {
        // The deck is built when the pad is placed: structure parts beside it and above it.
        assertTrue(run("block 1 63 7").get(0).contains("eternal_defense:structure_part"));
        assertTrue(run("block 0 64 7").get(0).contains("eternal_defense:structure_part"));
        // Dying far from the pad with 5 diamonds; the drop must come back by drone.
        run("tp 100 64 100", "give minecraft:diamond 5", "hurt 100");
        assertFalse(run("inv").toString().contains("diamond"));
        run("give eternal_defense:ardent_energy 6", "useblock 0 63 6");
        assertTrue(screen().contains("block.eternal_defense.drone_pad"), screen());
        run("button 1", "button 20", "tick 400");
        assertTrue(s.messages().contains("gui.eternal_defense.drone.recovery.sent 1"), s.messages().toString());
        // Two stacks: the diamonds and the refused second pad.
        assertTrue(s.messages().contains("gui.eternal_defense.drone.recovery.back 2"), s.messages().toString());
        run("button 0");
        // All 5 diamonds are back in the pad's storage.
        assertTrue(takeAll().contains("moved 5 minecraft:diamond"));
        run("close");
    }

    /** The pad's services: the sweeper gathers loose items into storage, a delivery drone lands its items there, hoppers draw them out, and cores are bought (full ones recharge for nothing). */
    @Test
    @Order(3)
    void padServices() {
        run("give eternal_defense:ardent_energy 24", "useblock 0 63 6", "button 2", "button 20");
        assertTrue(screen().contains("sweeper.on_duty"), screen());
        run("close");
        // Items dropped by a death at the dock exit, where the sweeper comes out.
        run("tp -0.5 62.6 6.6", "give minecraft:gold_ingot 3", "hurt 100", "tick 400", "useblock 0 63 6", "button 0");
        assertTrue(takeAll().contains("moved 3 minecraft:gold_ingot"));
        run("close");

        run("give eternal_defense:delivery_drone", "use 3 62 0", "give minecraft:redstone 7",
                "useentity eternal_defense:package_drone", "shift 36", "button 0", "tick 200");
        assertTrue(s.messages().contains("gui.eternal_defense.drone.package.sent_sky 1"), s.messages().toString());
        assertTrue(s.messages().contains("gui.eternal_defense.drone.package.landed 1"), s.messages().toString());
        // A hopper under the pad pulls from its storage; one feeding it keeps its stack, as the pad takes nothing in.
        List<String> pulled = run("hopper 0 63 6");
        // The hopper below takes 1 of the 7 redstone.
        assertTrue(pulled.contains("hopper pulled 1 minecraft:redstone"), pulled.toString());
        assertTrue(run("hopper 0 63 6 in").get(0).startsWith("hopper gave 0;"));
        run("useblock 0 63 6");
        // 7 - 1 pulled = 6 left in storage.
        assertTrue(takeAll().contains("moved 6 minecraft:redstone"));
        run("close");

        run("give eternal_defense:ardent_energy 20", "give minecraft:iron_ingot 32", "give minecraft:redstone 16",
                "give minecraft:diamond 2", "give minecraft:gold_ingot 4", "useblock 0 63 6", "button 6", "button 20", "button 22");
        String inv = run("inv").toString();
        assertTrue(inv.contains("eternal_defense:attack_core") && inv.contains("eternal_defense:support_core"), inv);
        // Fresh cores are full: recharging them takes nothing.
        run("give eternal_defense:infected_ardent_energy 4", "button 23");
        // All 4 stay: full cores cost nothing to recharge.
        assertTrue(run("inv").toString().contains("4 eternal_defense:infected_ardent_energy"));
        run("close");
    }
}
