package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** The loadout station, run from the start with a client: coins made and printed, and a loadout flare's capsule. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class LoadoutJobsTest {
    private JobConsole c;

    /** One client game with a planted beacon; each test works at its own station. */
    @BeforeAll
    void boot() {
        // The game is shared across the tests in this class, so each test uses its own station
        // coordinates.
        c = new JobConsole();
    }

    private List<String> run(String... lines) {
        return c.run(lines);
    }

    private static boolean has(List<String> out, String text) {
        return JobConsole.has(out, text);
    }

    /** Moves the carried item into the open station's pack. */
    private void pack(String id) {
        // menuSlot finds the item's slot in the INV section, and shift moves that stack into the
        // pack.
        run("shift " + c.menuSlot(LoadoutMenu.INV, id));
    }

    /** Places a station at x 64 z and makes a coin of a helmet and bread in it, set active in coin slot 1. */
    private void coin(int x, int z) {
        // The player stands centred on x, four blocks north of the station, when placing and
        // opening it.
        run("tp " + (x + 0.5) + " 64 " + (z - 4), "give eternal_defense:loadout_station", "use " + x + " 64 " + z,
                "give minecraft:iron_helmet", "give minecraft:bread 3", "useblock " + x + " 64 " + z);
        pack("minecraft:iron_helmet");
        pack("minecraft:bread");
        run("give eternal_defense:reinforced_plating 4", "give eternal_defense:ardent_energy 1");
        // The fee is given just before making. The 2 is the kit's item count: helmet and bread.
        assertTrue(has(run("button " + LoadoutMenu.MAKE), "[chat] gui.eternal_defense.loadout.coin.made 2"));
        run("shift " + c.menuSlot(LoadoutMenu.INV, "eternal_defense:loadout_coin"), "button " + LoadoutMenu.SELECT);
        assertTrue(has(run("button " + LoadoutMenu.SET_ACTIVE), "[chat] gui.eternal_defense.loadout.active_set 1"));
    }

    /**
     * A kit becomes a coin for its fee, set active and printed: the player walks in at the doors, the client's cinematic
     * films it, the held paper is stowed in the locker and the coin's kit put on; the spent coin's slot is then forgotten.
     */
    @Test
    void coinIsMadePrintedAndForgotten() {
        coin(-20, -10);
        // A slot whose coin still exists cannot be forgotten ("forget_full").
        assertTrue(has(run("button " + LoadoutMenu.FORGET), "[chat] gui.eternal_defense.loadout.forget_full 1"), "a slot with its coin stays");
        // The player stands at the doors holding paper, so the print accepts and the paper has
        // something to be stowed.
        run("close", "give minecraft:paper", "tp -19.5 63 -12", "useblock -20 64 -10", "button " + LoadoutMenu.PRINT);
        // The client learns the print from the station's update tag; its cinematic takes the camera and hides the hands.
        run("look -20 65 -10", "tick 20");
        assertTrue(has(run("frame"), "hands drawn: 0"), "the cinematic runs");
        // 300 ticks covers the whole timeline, through the closing doors.
        assertTrue(has(run("tick 300"), "[chat] gui.eternal_defense.loadout.printed.locker"));
        assertTrue(has(run("frame"), "hands drawn: 2"), "the cinematic is over");
        List<String> inv = run("inv");
        // Slot 39 is the head slot, so the helmet is worn and not merely carried.
        assertTrue(has(inv, " 39: 1 minecraft:iron_helmet") && has(inv, ": 3 minecraft:bread"), inv.toString());
        run("useblock -20 64 -10", "button " + LoadoutMenu.SELECT);
        // After the print the coin is spent, so the same forget now succeeds.
        assertTrue(has(run("button " + LoadoutMenu.FORGET), "[chat] gui.eternal_defense.loadout.forgot 1"));
        run("close");
    }

    /** An empty kit and one over the size limit make no coin; a print away from the doors is refused. */
    @Test
    void coinAndPrintRefusals() {
        run("tp -19.5 64 6", "give eternal_defense:loadout_station", "use -20 64 10", "useblock -20 64 10");
        assertTrue(has(run("button " + LoadoutMenu.MAKE), "[chat] gui.eternal_defense.loadout.coin.empty 64"));
        // A 70,000-character name pushes the one-item kit past the byte limit.
        run("give minecraft:paper", "name " + "x".repeat(70_000));
        pack("minecraft:paper");
        assertTrue(has(run("button " + LoadoutMenu.MAKE), "[chat] gui.eternal_defense.loadout.coin.too_big 64"));
        // The player still stands at z 6, away from the doors. Only the refusal's key prefix is
        // checked.
        assertTrue(has(run("button " + LoadoutMenu.PRINT), "[chat] gui.eternal_defense.loadout.refused."));
        run("shift 5", "close");
    }

    /**
     * A loadout flare thrown from the radio calls the active kit: a capsule lands on the flare, and its equip button puts
     * the kit on. In a game of its own, so that its station is the one the call finds.
     */
    @Test
    void loadoutFlareBringsCapsule() {
        // This replaces the shared console field. Any later use of c in this instance runs in this
        // new game.
        c = new JobConsole();
        coin(-20, 26);
        run("close", "give eternal_defense:radio", "give eternal_defense:loadout_flare");
        run("select " + c.slotOf("eternal_defense:radio"), "sneak on", "use");
        run("shift " + c.menuSlot(4, "eternal_defense:loadout_flare"), "button " + SupportCalls.Kind.LOADOUT.ordinal(), "close", "sneak off");
        // Looking south at a wall, over ground two blocks before it.
        run("tp -11.5 64 20.5", "setblock -12 65 26 cobblestone", "setblock -12 63 25 cobblestone", "use", "tick 150");
        // The capsule rests on the cobblestone at y 63, two blocks short of the wall.
        assertTrue(has(run("block -12 64 25"), "eternal_defense:loadout_capsule"));
        run("useblock -12 64 25");
        assertTrue(has(run("press equip"), "pressed"));
        assertTrue(has(run("inv"), " 39: 1 minecraft:iron_helmet"));
        run("tick 30");
        // Thirty ticks after equipping, the emptied capsule's block is air again.
        assertTrue(has(run("block -12 64 25"), "minecraft:air"), "the emptied capsule folds away");
    }
}
