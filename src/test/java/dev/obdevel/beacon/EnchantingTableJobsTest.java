package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;
import host.Start;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The tactical enchanting table, run from the start with a client: placing, opening, upgrading, unlocking, buying. */
class EnchantingTableJobsTest {

    /** A client game with a planted beacon, the table at 3 64 3 and its screen open with a bow in the gear slot. */
    private static Session openTable() {
        Session s = Start.boot(true);
        for (String line : List.of("give eternal_defense:beacon", "use 0 63 0", "press yes",
                "give eternal_defense:tactical_enchanting_table", "use 3 63 3",
                "give minecraft:bow", "give eternal_defense:ardent_energy 65", "give eternal_defense:warlord_seal",
                "useblock 3 64 3", "slot 28 shift", "tick")) {
            s.run(line);
        }
        return s;
    }

    /** The screen's text as one string (the screen wraps long lines). */
    private static String screen(Session s) {
        return String.join("", s.screen());
    }

    /** Upgrade, seal unlock and buy: Mk I for 32 energy, mending unlocked by the seal, then bought for 33 energy. */
    @Test
    void upgradeUnlockAndBuy() {
        Session s = openTable();
        assertTrue(screen(s).contains("item.minecraft.bow"), s.screen().toString());
        s.run("press upgrade");
        assertTrue(s.messages().contains("[FOB] gui.eternal_defense.enchant.upgraded Dev I 17"), s.messages().toString());
        s.run("press unlock");
        assertTrue(s.messages().contains("[FOB] gui.eternal_defense.enchant.unlocked_all Dev enchantment.minecraft.mending I"),
                s.messages().toString());
        // Mending I: rare, treasure: 10 x 2 x 2 = 40, less 17% at Mk I = 33, all that is left after the upgrade.
        s.run("press I");
        assertTrue(screen(s).contains("enchant.result.done"), s.screen().toString());
        assertFalse(String.join("\n", s.run("inv")).contains("ardent_energy"));
    }

    /** Refusals: a second table, gear the enchantment does not fit, a treasure without a seal, a level the gear already has, no seal to fuse, too little energy to upgrade, no gear. */
    @Test
    void refusals() {
        Session s = openTable();
        s.run("give eternal_defense:tactical_enchanting_table");
        s.run("use 8 63 8");
        assertTrue(s.messages().contains("gui.eternal_defense.base.only_one_enchanting"), s.messages().toString());
        assertEquals("8 64 8: minecraft:air", s.run("block 8 64 8").get(0));
        // Catalogue by id: frost_walker (0), mending (1); buy button = 1000 + index x 8 + level.
        s.run("button 1001");
        assertTrue(screen(s).contains("enchant.locked.applies"), s.screen().toString());
        s.run("button 1009");
        assertTrue(screen(s).contains("enchant.locked.seal"), s.screen().toString());
        s.run("press unlock");
        s.run("button 1009");
        s.run("button 1009");
        assertTrue(screen(s).contains("enchant.locked.have"), s.screen().toString());
        // The only seal went on mending; 65 - 40 energy is short of Mk I's 32.
        s.run("button 11");
        assertTrue(screen(s).contains("enchant.result.no_seal"), s.screen().toString());
        s.run("button 1");
        assertTrue(screen(s).contains("enchant.result.no_energy"), s.screen().toString());
        s.run("slot 0 shift");
        s.run("button 1009");
        assertTrue(screen(s).contains("enchant.result.no_gear"), s.screen().toString());
    }
}
