package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** The bowl dispenser's and the mess hall's screens, run from the start with a client. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ScreensJobsTest {
    private JobConsole c;

    /** One client game with a planted beacon; each test stands at its own spot in the base zone. */
    @BeforeAll
    void boot() {
        c = new JobConsole();
    }

    private List<String> run(String... lines) {
        return c.run(lines);
    }

    private boolean shows(String text) {
        return JobConsole.has(c.s.screen(), text);
    }

    /** Sneak-use with empty hands opens the bowl dispenser's stock screen, which counts the bowls shifted into the stock. */
    @Test
    void bowlScreenCountsStock() {
        run("tp 10.5 64 10.5", "give eternal_defense:bowl_dispenser", "use 12 64 10", "give minecraft:bowl 3");
        // The bowls just given would be in hand, and the stock screen opens only on a sneak-use
        // with empty hands.
        c.emptyHand();
        run("sneak on", "useblock 12 64 10");
        // The stock starts at 0 of 64.
        assertTrue(shows("gui.eternal_defense.bowls.count 0 64"), c.s.screen().toString());
        run("shift " + c.menuSlot(1, "minecraft:bowl"));
        assertTrue(shows("gui.eternal_defense.bowls.count 3 64"), c.s.screen().toString());
        // Sneaking is turned off so that later tests do not sneak-use.
        run("close", "sneak off");
    }

    /** The mess hall's screen shows its Mk; its effect toggle and cook buttons make a sandwich of that effect. */
    @Test
    void messHallScreenCooks() {
        run("tp -9.5 64 10.5", "give eternal_defense:mess_hall_i", "use -12 64 10", "give minecraft:bread",
                "useblock -12 64 10");
        assertTrue(shows("gui.eternal_defense.meal.mk 1"), c.s.screen().toString());
        // hunger 5 makes the player hungry enough to eat the sandwich.
        run("shift " + c.menuSlot(MessHallMenu.PLAYER_START, "minecraft:bread"), "tick 1",
                "press meal.effect.sturdy", "press meal.cook", "close", "hunger 5");
        run("select " + c.slotOf("eternal_defense:sandwich"), "use", "tick 40");
        // The sturdy effect comes from the toggle pressed before cooking.
        assertTrue(JobConsole.has(run("inv"), "eternal_defense:meal_sturdy"));
    }

    /** At Mk I with an empty pantry, cook and stew are inactive; the upgrade, paid for, reopens the screen at Mk II. */
    @Test
    void messHallScreenRefusalsAndUpgrade() {
        run("tp -9.5 64 -9.5", "give eternal_defense:mess_hall_i", "use -12 64 -10", "useblock -12 64 -10");
        assertTrue(JobConsole.has(run("press meal.cook"), "is not active"));
        assertTrue(JobConsole.has(run("press meal.mode.stew"), "is not active"));
        // The 16 ardent energy pay for the upgrade.
        run("give eternal_defense:ardent_energy 16", "press meal.upgrade");
        assertTrue(shows("gui.eternal_defense.meal.mk 2"), c.s.screen().toString());
        // The upgrade swaps the block itself for the Mk II block.
        assertTrue(JobConsole.has(run("block -12 64 -10"), "eternal_defense:mess_hall_ii"));
        run("close");
    }
}
