package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/**
 * The weapon platform, run from the start with a client and TaCZ's default pack: opened by use,
 * a tab searched, its entry picked and made, paid from the inventory and a logistics hub; refused
 * when short. (The interact key's opening is in {@link PlatformKeyJobsTest}.)
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PlatformJobsTest {
    private JobConsole c;

    /** A client game with a planted beacon, a logistics hub at 12 64 20 and a platform at 4 64 4, the player by it. */
    @BeforeAll
    void build() {
        c = new JobConsole();
        // The hub is placed from 10.5 64 16.5 and the platform at 4 64 4. The player then stands
        // by the platform for every make.
        c.run("tp 10.5 64 16.5", "give eternal_defense:logistics_hub", "use 12 64 20",
                "give eternal_defense:weapon_platform", "use 4 64 4", "tp 4.5 64 7.5");
    }

    /** Opens the platform by use, searches the tab, picks the row and presses make; answers the screen then. */
    private List<String> make(String tab, String query, String row) {
        // The screen is read before closing, while it still shows the result of make.
        c.run("useblock 4 64 4", "press tab." + tab, "type " + query, "press " + row, "press platform.make");
        List<String> screen = c.s.screen();
        c.run("close");
        return screen;
    }

    /** An attachment, a gun, its ammo, a display rack and a managed armor piece, the gun's iron drawn partly from the hub. */
    @Test
    void makesEachKindFromInventoryAndHub() {
        // Six iron go into the hub's storage, so the gun's iron can be drawn from there.
        c.run("tp 10.5 64 16.5", "give minecraft:iron_ingot 6", "useblock 13 66 21");
        c.run("shift " + c.menuSlot(54, "minecraft:iron_ingot"), "close", "tp 4.5 64 7.5");
        // These supplies cover all five makes only together with the hub's iron.
        c.run("give minecraft:iron_ingot 9", "give minecraft:glass 2", "give minecraft:redstone 2", "give eternal_defense:pressed_receiver",
                "give eternal_defense:cartridge_case 5", "give eternal_defense:propellant 4",
                "give create:iron_sheet 6", "give minecraft:oak_planks 4", "give create:andesite_alloy",
                "give minecraft:diamond 9", "give minecraft:netherite_ingot");
        for (List<String> made : List.of(make("attachment", "uh1", "tacz.attachment"), make("gun", "m1911", "modern_kinetic_gun"), make("ammo", "45acp", "tacz.ammo"),
                make("display", "displays:gun", "gun_rack"), make("armor", "iron_chestplate", "iron_chestplate")))
            assertTrue(JobConsole.has(made, "gui.eternal_defense.platform.made"), made.toString());
        List<String> inv = c.run("inv");
        for (String item : List.of("1 tacz:attachment", "1 tacz:modern_kinetic_gun", "30 tacz:ammo", "1 eternal_defense_displays:gun_rack",
                "1 minecraft:iron_chestplate"))
            assertTrue(JobConsole.has(inv, item), inv.toString());
        // The hub reports its pull only after these ticks: 6 iron taken by the player Dev.
        c.run("tick 100");
        assertTrue(JobConsole.has(c.s.messages(), "hub.line.pulled Dev gui.eternal_defense.hub.line.item 6 item.minecraft.iron_ingot"),
                c.s.messages().toString());
    }

    /** Short of the armor piece's diamonds: refused with what is missing, and the inventory stays as it was. */
    @Test
    void refusedWhenShort() {
        // No diamonds are held here in either test order: the previous make spent its 9, and none
        // are given otherwise.
        c.run("give minecraft:netherite_ingot");
        List<String> before = c.run("inv");
        List<String> screen = make("armor", "iron_chestplate", "iron_chestplate");
        assertTrue(JobConsole.has(screen, "Missing: 9 item.minecraft.diamond"), screen.toString());
        // A refused make leaves the inventory exactly as it was, with nothing taken.
        assertEquals(before, c.run("inv"));
    }
}
