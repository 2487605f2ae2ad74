package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** The logistics hub, run from the start with a client: built from its item, opened from any cell, guarded, healed and drawn from. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class HubJobsTest {
    /**
     * One game serves every test in the class, so each test works at its own coordinates to keep
     * its blocks apart.
     */
    private JobConsole c;

    /** One client game with a planted beacon; each test builds its own hub. */
    @BeforeAll
    void boot() {
        c = new JobConsole();
    }

    private List<String> run(String... lines) {
        return c.run(lines);
    }

    private static boolean has(List<String> out, String text) {
        return JobConsole.has(out, text);
    }

    /** The hub item builds the 3x3x3 hub over the clicked block; a corner cell opens its five-page storage, which takes a stack. */
    @Test
    void hubBuildsOpensAndStores() {
        // The hub's cube is built over the clicked block at y 64, so its controller stands at y
        // 65.
        run("tp 10.5 64 16.5", "give eternal_defense:logistics_hub", "use 12 64 20");
        assertTrue(has(run("block 12 65 20"), "eternal_defense:logistics_hub with HubEntity"));
        assertTrue(has(run("block 13 66 21"), "eternal_defense:logistics_hub_part"));
        run("give minecraft:paper 5", "useblock 13 66 21");
        assertTrue(has(c.s.screen(), "gui.eternal_defense.hub.page 1 5"), c.s.screen().toString());
        // The hub menu's player slots start at 54.
        run("shift " + c.menuSlot(54, "minecraft:paper"));
        // Five pages of 54 slots give 270, and the paper fills one of them.
        assertTrue(has(c.s.screen(), "gui.eternal_defense.hub.used 1 270"), c.s.screen().toString());
        run("button " + HubMenu.NEXT);
        assertTrue(has(c.s.screen(), "gui.eternal_defense.hub.page 2 5"), c.s.screen().toString());
        run("close");
    }

    /**
     * Placing is refused outside the base and where the cube is blocked; a hub holding items refuses breaking; a lost
     * cell comes back; paying an upgrade from the hub is announced; an emptied hub breaks whole.
     */
    @Test
    void hubRefusalsHealingAndDraws() {
        run("tp 10.5 64 -23.5", "give eternal_defense:logistics_hub");
        // x 40 lies outside the base zone.
        assertTrue(has(run("use 40 64 -20"), "[chat] gui.eternal_defense.base.zone.outside"));
        run("use 12 64 -20", "give eternal_defense:logistics_hub");
        // The first hub spans x 11 to 13, so a cube centred on x 14 would overlap it.
        assertTrue(has(run("use 14 64 -20"), "[chat] gui.eternal_defense.base.no_room"));
        run("give eternal_defense:ardent_energy 16", "useblock 11 64 -21");
        // All 16 ardent energy go into the hub, leaving none in the inventory; the upgrade below
        // can only be paid from the hub.
        run("shift " + c.menuSlot(54, "eternal_defense:ardent_energy"), "close");
        assertTrue(has(run("break 11 64 -21"), "[chat] gui.eternal_defense.hub.empty_first"));
        // Three ticks are enough for the removed cell to come back.
        run("setblock 13 66 -19 air", "tick 3");
        assertTrue(has(run("block 13 66 -19"), "eternal_defense:logistics_hub_part"), "the cell healed");
        run("give eternal_defense:drink_station", "use 8 64 -24", "useblock 8 64 -24", "button " + DrinkStationMenu.UPGRADE, "close");
        assertTrue(has(run("tick 100"), "[chat] gui.eternal_defense.hub.line.spent Dev 16"));
        // This break succeeds because the upgrade emptied the hub.
        run("break 11 64 -21");
        assertTrue(has(run("block 12 65 -20"), "minecraft:air"), "the empty hub broke whole");
    }
}
