package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;
import host.Start;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** The handheld radio, run from the start with a client: its menu, its reserve of flares and planting one. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class RadioJobsTest {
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
        for (String l : new String[]{"give eternal_defense:supply_flare 1", "give eternal_defense:radio", "sneak", "use"}) s.run(l);
        assertTrue(s.screen().contains("item.eternal_defense.radio"), s.screen().toString());
        for (String l : new String[]{"shift 31", "press supply", "close", "sneak", "use"}) s.run(l);
        assertTrue(s.messages().contains("gui.eternal_defense.support.no_platform"), s.messages().toString());
        assertTrue(s.run("hud").contains("  | gui.eternal_defense.radio.hud.count 1 16"), s.run("hud").toString());
        for (String l : new String[]{"give eternal_defense:support_platform", "use -8 63 -8 up", "select 1", "use", "tick 5"}) s.run(l);
        assertTrue(s.run("hud").contains("  | gui.eternal_defense.radio.hud.count 0 16"), s.run("hud").toString());
    }
}
