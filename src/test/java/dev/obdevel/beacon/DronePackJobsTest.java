package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

/** Drone packs, run from the start with a client: the backpack bot's heals and throws, its core, and the ways a pack opens. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DronePackJobsTest {
    private Session s;

    /** One client game with a planted beacon and a drone pad at 0 63 6. */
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

    /** The screen's text run together, since long keys wrap over lines. */
    private String screen() {
        return String.join("", s.screen());
    }

    /** The health the player's inv line gives. */
    private float health() {
        String line = run("inv").stream().filter(l -> l.startsWith("health ")).findFirst().orElseThrow();
        return Float.parseFloat(line.replaceAll("health ([0-9.]+)/.*", "$1"));
    }

    /** Mistakes: the key with no pack worn, a deployer pack with no gun, a drinkable potion refused in the harm slot. */
    @Test
    @Order(1)
    void packRefusals() {
        run("key open_pack");
        // With no pack worn, the key opens no screen.
        assertTrue(run("screen").toString().contains("(none)"));
        run("give eternal_defense:drone_pack", "sneak", "use");
        assertTrue(screen().contains("status.no_gun"), screen());
        run("close", "give minecraft:potion{Potion:\"minecraft:harming\"}", "give eternal_defense:backpack_bot", "use");
        // The potion sits in hotbar slot 1 (menu slot 31): only the heal slot could take a drink, and harming heals nobody.
        assertTrue(run("shift 31").get(0).contains("moved nothing"));
        // Dying empties the inventory for the next test.
        run("close", "sneak", "hurt 100", "kill all");
    }

    /** The job: a worn backpack bot drinks its healing potion when the player is wounded and throws its harm potion at a foe. */
    @Test
    @Order(2)
    void backpackBotHealsAndHarms() {
        run("give eternal_defense:support_core", "give minecraft:potion{Potion:\"minecraft:healing\"}",
                "give minecraft:splash_potion{Potion:\"minecraft:harming\"}", "give eternal_defense:backpack_bot", "sneak", "use");
        assertTrue(screen().contains("status.no_templates"), screen());
        // Core, healing and harming potion from hotbar slots 0-2 (menu slots 30-32) into the pack.
        run("shift 30", "shift 31", "shift 32");
        // A fresh core reads 15 throws; test 3 refills back to this.
        assertTrue(screen().contains("status.arm_ready 15"), screen());
        run("close", "sneak", "use");
        // Slot 38 is the chest armor slot: the use wore the bot.
        assertTrue(run("inv").toString().contains("38: 1 eternal_defense:backpack_bot"));
        run("hurt 14", "tick 30");
        // Health 20 - 14 = 6; the healing potion's 4 brings it to 10.
        assertEquals(10f, health(), 0.01f);
        run("summon spider 6 64 0", "tick 80");
        float spider = Float.parseFloat(run("mobs").get(0).replaceAll(".* health ([0-9.]+)/.*", "$1"));
        assertTrue(spider < 20f, "spider at " + spider);
    }

    /** The support core: drained by the bot, charged by the player's hits on foes, and refilled at the pad for Infected Ardent Energy. */
    @Test
    @Order(3)
    void coreChargesAndRecharges() {
        run("kill all");
        int before = throwsLeft();
        // Below 15, because the bot threw at the spider in the previous test.
        assertTrue(before < 15, "throws left " + before);
        run("summon zombie 20 64 20", "hit zombie 20", "summon zombie 20 64 20", "hit zombie 20");
        // Two hits on foes charge exactly one throw.
        assertEquals(before + 1, throwsLeft());
        // With no Infected Ardent Energy to pay, the pad's recharge leaves the core as it is.
        run("useblock 0 63 6", "button 6", "button 23", "close");
        assertEquals(before + 1, throwsLeft());
        run("give eternal_defense:infected_ardent_energy 16", "useblock 0 63 6", "button 6", "button 23", "close");
        assertEquals(15, throwsLeft());
        // Only checks that some Infected Ardent Energy was spent, not how much.
        assertTrue(!run("inv").toString().contains("16 eternal_defense:infected_ardent_energy"));
    }

    /** The throws the worn bot's core has left, as its screen (opened with the key) says. */
    private int throwsLeft() {
        run("key open_pack");
        String text = screen();
        run("close");
        return Integer.parseInt(text.replaceAll(".*status\\.arm_ready (\\d+).*", "$1"));
    }

    /** A pack fits into an age-set chestplate with a right click; the chestplate's tooltip names it and sneak-use opens it. */
    @Test
    @Order(4)
    void packFitsIntoChestplate() {
        run("give eternal_defense:backpack_bot", "give eternal_defense:modern_chestplate", "useblock 0 63 6");
        List<String> inv = run("inv");
        int pack = slot(inv, "backpack_bot"), chest = slot(inv, "modern_chestplate");
        // The pad's menu: 54 storage slots, then the main inventory (9-35) and the hotbar (0-8).
        run("slot " + menuSlot(pack), "slot " + menuSlot(chest) + " right", "close", "select " + chest);
        String tip = run("tooltip").toString();
        assertTrue(tip.contains("armor_set.drone item.eternal_defense.backpack_bot"), tip);
        run("sneak", "use");
        assertTrue(screen().contains("item.eternal_defense.ba"), screen());
        run("close", "sneak");
    }

    private static int slot(List<String> inv, String item) {
        // Slot 38 holds the worn bot, so it is skipped to find the loose one. An optional leading
        // "*" before the slot number is dropped.
        String line = inv.stream().filter(l -> l.contains(item) && !l.contains(" 38: ")).findFirst().orElseThrow();
        return Integer.parseInt(line.strip().replaceAll("\\*?(\\d+):.*", "$1"));
    }

    private static int menuSlot(int inventory) {
        // For example, hotbar 2 → 54 + 27 + 2 = 83, and main slot 9 → 54.
        return inventory < 9 ? 54 + 27 + inventory : 54 + inventory - 9;
    }
}
