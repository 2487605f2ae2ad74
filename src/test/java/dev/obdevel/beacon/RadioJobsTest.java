package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;
import host.Start;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** The handheld radio, run from the start with a client: its menu, its reserve of flares, planting one and the parcel it brings. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class RadioJobsTest {
    /**
     * Shared by the radio tests; the parcel test boots its own game.
     */
    private Session s;

    /** One client game with a planted beacon and a dirt wall with a floor six blocks south of the player. */
    @BeforeAll
    void boot() {
        s = Start.boot(true);
        for (String l : new String[]{"give eternal_defense:beacon", "use 0 63 0 up", "press gui.yes",
                "setblock 0 65 6 dirt", "setblock 0 63 5 dirt"}) {
            s.run(l);
        }
    }

    /**
     * Sneak-use opens the radio; a flare shift-clicked in and Supply picked, a plain use is refused
     * without a support platform and costs nothing; with one placed it plants the flare and the HUD
     * shows the reserve down to 0.
     */
    @Test
    void radioPlantsTheSelectedFlare() {
        for (String l : new String[]{"give eternal_defense:supply_flare 1", "give eternal_defense:radio"}) s.run(l);
        // The held slot's line starts with "*" and its number comes before the colon; that is the
        // radio's slot, selected again later.
        String held = s.run("inv").stream().filter(l -> l.startsWith("*")).findFirst().orElseThrow();
        String radio = held.substring(1, held.indexOf(':'));
        for (String l : new String[]{"sneak", "use"}) s.run(l);
        assertTrue(s.screen().contains("item.eternal_defense.radio"), s.screen().toString());
        // The menu's slots: the radio's four, the inventory's 27, then the hotbar's 9.
        int flares = s.run("inv").stream().filter(l -> l.contains("supply_flare")).mapToInt(l -> Integer.parseInt(l.substring(1, l.indexOf(':'))))
                .findFirst().orElseThrow();
        // Worked: a flare in hotbar slot 0 is menu slot 31; one in inventory slot 9 is menu slot
        // 4.
        s.run("shift " + (flares < 9 ? 31 + flares : flares - 5));
        // The second sneak ends sneaking, so this use is the plain one that needs a platform.
        for (String l : new String[]{"press supply", "close", "sneak", "use"}) s.run(l);
        assertTrue(s.messages().contains("gui.eternal_defense.support.no_platform"), s.messages().toString());
        // The reserve still reads 1, so the refused use cost nothing.
        assertTrue(s.run("hud").contains("  | gui.eternal_defense.radio.hud.count 1 16"), s.run("hud").toString());
        // The radio's slot is selected again after placing the platform, so the last use is the
        // radio's.
        for (String l : new String[]{"give eternal_defense:support_platform", "use -8 63 -8 up", "select " + radio, "use", "tick 5"}) s.run(l);
        assertTrue(s.run("hud").contains("  | gui.eternal_defense.radio.hud.count 0 16"), s.run("hud").toString());
    }

    /** A supply call's parcel, landed and used, opens the plain chest screen under the parcel's name, showing its slots. */
    @Test
    void parcelOpensItsChestScreen() {
        // A fresh game, so the flares and reserve left by the other tests do not count.
        Session p = Start.boot(true);
        // Here the flare sits in hotbar slot 0, hence menu slot 31, and the radio in slot 1; 400
        // ticks let the parcel land.
        for (String l : new String[]{"give eternal_defense:beacon", "use 0 63 0 up", "press gui.yes", "setblock 0 65 6 dirt",
                "setblock 0 63 5 dirt", "give eternal_defense:supply_flare 1", "give eternal_defense:radio", "sneak", "use",
                "shift 31", "press supply", "close", "sneak", "give eternal_defense:support_platform", "use -8 63 -8 up",
                "select 1", "use", "tick 400", "useentity eternal_defense:support_parcel"}) p.run(l);
        assertTrue(p.screen().containsAll(List.of("entity.eternal_defense.support_parcel",
                "item: item.eternal_defense.mg_turret_ammo", "16")), p.screen().toString());
    }

    /** The radio menu's buttons: a cannon fire type (20 on) and a loadout slot (10 to 18) are taken; 19 and 99 are refused. */
    @Test
    void radioMenuButtons() {
        // The last sneak ends sneaking before the buttons are pressed.
        for (String l : new String[]{"give eternal_defense:radio", "sneak", "use", "sneak"}) s.run(l);
        assertTrue(s.run("button 21").get(0).startsWith("button 21 pressed by RadioMenu"));
        assertTrue(s.run("button 12").get(0).startsWith("button 12 pressed by RadioMenu"));
        // 19 lies just past the loadout range, 99 past every button.
        assertTrue(s.run("button 19").get(0).startsWith("button 19 not taken"));
        assertTrue(s.run("button 99").get(0).startsWith("button 99 not taken"));
        s.run("close");
    }
}
