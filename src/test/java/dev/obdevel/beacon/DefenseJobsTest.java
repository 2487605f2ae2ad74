package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;
import host.Start;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** The defense depot, barbed wire and the punji trap, run from the start with a client in a planted base. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DefenseJobsTest {
    /**
     * PER_CLASS shares one game across all tests. Each test works at its own coordinates and kills
     * its mobs so the others' mob lookups stay clean.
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

    /** The mobs line of the mob standing at x 63 z. */
    private String mob(int x, int z) {
        // The spaces around " at x 63 z " keep 1 from matching 10 or -10. "gone" means no mob
        // stands there.
        return s.run("mobs").stream().filter(l -> l.contains(" at " + x + " 63 " + z + " ")).findFirst().orElse("gone");
    }

    /** The depot's shop: Buy takes 64 coins for an MG Mk I; with 6 coins left a second purchase says so and takes nothing. */
    @Test
    void depotSellsForCoins() {
        run("give eternal_defense:defense_depot", "use -4 63 0 up", "give eternal_defense:universal_ammo_coin 70",
                "tp 0 64 0", "useblock -4 63 0");
        assertTrue(s.screen().contains("gui.eternal_defense.depot.title"), s.screen().toString());
        run("press buy");
        String inv = String.join("\n", s.run("inv"));
        // 70 coins - 64 for the turret = 6 left.
        assertTrue(inv.contains("6 eternal_defense:universal_ammo_coin") && inv.contains("1 eternal_defense:mg_turret_mk1"), inv);
        assertTrue(s.screen().contains("gui.eternal_defense.depot.result.bought"), s.screen().toString());
        // The Buy button greys out; the button the client would send still reaches the depot, which refuses.
        s.run("button 0");
        assertTrue(s.screen().contains("gui.eternal_defense.depot.result.coins"), s.screen().toString());
        inv = String.join("\n", s.run("inv"));
        assertTrue(inv.contains("6 eternal_defense:universal_ammo_coin") && inv.contains("1 eternal_defense:mg_turret_mk1"), inv);
        run("close");
    }

    /** The punji trap: a zombie stepping in takes 15 and bleeds (2 at once); the sprung trap spares the next one until re-armed by hand. */
    @Test
    void punjiTrapSpringsAndRearms() {
        run("give eternal_defense:punji_trap", "use 10 63 10 up", "summon minecraft:zombie 10 63 10", "tick 5");
        // 20 - 15 from the trap - 2 of bleeding at once = 3.
        assertTrue(mob(10, 10).endsWith("health 3.0/20.0 effects [eternal_defense:bleeding]"), mob(10, 10));
        run("kill all", "summon minecraft:zombie 10 63 10", "tick 5");
        // The same spot now spares a fresh zombie, because the trap stays sprung after the kill.
        assertTrue(mob(10, 10).endsWith("health 20.0/20.0"), mob(10, 10));
        run("kill all", "select 8", "tp 10 64 8", "useblock 10 63 10", "summon minecraft:zombie 10 63 10", "tick 5");
        // Re-armed by hand, the trap hits again, to 3.0. Only health is checked here.
        assertTrue(mob(10, 10).contains("health 3.0/20.0"), mob(10, 10));
        run("kill all");
    }

    /** The share of a raider's hit that a wall lets through: sandbags soak shots, barricades blows, other blocks nothing. */
    @Test
    void wallShares() {
        assertEquals(DefenseWalls.SANDBAG_SHOT, DefenseWalls.through("sandbag", true));
        assertEquals(1f, DefenseWalls.through("sandbag", false));
        assertEquals(DefenseWalls.BARRICADE_MELEE, DefenseWalls.through("barricade", false));
        assertEquals(1f, DefenseWalls.through("barricade", true));
        // An empty id falls under "other blocks" and lets everything through.
        assertEquals(1f, DefenseWalls.through("", false));
    }

    /** Unpowered barbed wire cuts a zombie standing in it for 2; its invulnerable ticks then keep the next cuts off. */
    @Test
    void barbedWireCuts() {
        run("give eternal_defense:barbed_wire", "use -10 63 10 up", "summon minecraft:zombie -10 63 10", "tick 3");
        // Exactly 18: one cut of 2 in 3 ticks, with the invulnerable ticks stopping a second.
        assertEquals("minecraft:zombie at -10 63 10 health 18.0/20.0", mob(-10, 10));
        run("kill all");
    }
}
