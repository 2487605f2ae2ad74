package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

import host.Session;
import host.Start;

/** The game events the raid side listens to: elites' traits, the factory tier and the welcome. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class RaidEventsTest {
    /**
     * Shared by the tests here; the migration test builds 400 blocks out and returns the player to
     * 0.5 64 0.5.
     */
    private Session s;

    @BeforeAll
    void boot() {
        s = Start.boot(true);
    }

    private String run(String line) {
        return String.join("\n", s.run(line));
    }

    /**
     * Structure migration on chunk load: a part with no structure left, and a one-cell weapon
     * platform as older worlds hold, stay as they are until their chunk loads; then the part goes
     * and the platform is installed at its full size. Then one of its parts that goes takes the
     * platform with it.
     */
    @Test
    void migrationOnChunkLoad() {
        run("setblock 400 64 400 eternal_defense:structure_part");
        run("setblock 404 64 404 eternal_defense:weapon_platform[wide=false,tall=false]");
        // Ticks alone change nothing; the structures migrate only once the player's arrival loads
        // their chunk.
        run("tick 5");
        assertEquals("400 64 400: eternal_defense:structure_part with PartEntity", run("block 400 64 400"));
        // Before migration the one-cell platform has no part beside it.
        assertEquals("405 64 404: minecraft:air", run("block 405 64 404"));
        run("tp 400 65 402");
        run("tick 40");
        assertEquals("400 64 400: minecraft:air", run("block 400 64 400"));
        assertEquals("405 64 404: eternal_defense:structure_part with PartEntity", run("block 405 64 404"));
        assertEquals("404 65 404: eternal_defense:structure_part with PartEntity", run("block 404 65 404"));
        // A part that goes takes its structure with it.
        run("setblock 405 64 404 air");
        assertEquals("404 64 404: minecraft:air", run("block 404 64 404"));
        assertEquals("404 65 404: minecraft:air", run("block 404 65 404"));
        // Back to the spawn for the tests that follow in this game.
        run("tp 0.5 64 0.5");
    }

    /** Holding a brass receiver raises the factory tier, announced once; the welcome came once, at login. */
    @Test
    void factoryTierRisesAndWelcomeOnce() {
        run("give eternal_defense:brass_receiver");
        run("tick 40");
        // Exactly once, though the receiver is held for 40 ticks.
        assertEquals(1, s.messages().stream().filter("gui.eternal_defense.factory_tier 2"::equals).count(), s.messages().toString());
        // The game booted once, so there is one welcome.
        assertEquals(1, s.messages().stream().filter("gui.eternal_defense.welcome"::equals).count());
    }

    /**
     * Elites' hurt, tick and join traits: a Frostbite's blow slows the player and tires its digging;
     * a Healer's pulse mends a wounded mob beside it; a Long Shot that joins the world from its saved
     * data shoots the player from 20 blocks with arrows that explode.
     */
    @Test
    void eliteHurtTickAndJoinTraits() {
        // Its own game, so the elites and the hurt player stay out of the shared one.
        Session g = Start.boot(false);
        g.run("/obdevel elite frostbite");
        g.run("hurt 2 zombie");
        String inv = String.join("\n", g.run("inv"));
        assertTrue(inv.contains("effects [minecraft:slowness, minecraft:mining_fatigue]"), inv);
        g.run("kill all");
        // The elite stands in front of the player, at the bottom of the ground-less world.
        g.run("/obdevel elite healer 1 minecraft:skeleton");
        g.run("summon zombie 0 -64 4");
        // Worked: a hit of 6 leaves 14; the healer's pulse brings it to 18 within 40 ticks.
        g.run("hit zombie 6");
        g.run("tick 40");
        assertTrue(g.run("mobs").contains("minecraft:zombie at 0 -64 4 health 18.0/20.0"));
        g.run("kill all");
        g.run("hurt 100");
        // Spawned from saved data, 20 blocks south, so the join trait sets it up.
        g.run("summon eternal_defense:blight_zombie 0 64 20 {ForgeData:{eternalElite:\"long_shot\",eternalEliteLevel:1}}");
        g.run("tick 40");
        assertFalse(g.run("inv").contains("health 20.0/20.0"));
        // No arrow is left, since they exploded.
        assertEquals(java.util.List.of("killed 0"), g.run("kill arrow"));
    }

    /** Fire marks, set in a mob's saved data as the game's summon does: an ablaze mob burns 4 a second, a marked one takes 30% more from a hit. */
    @Test
    void fireMarksBurnAndMark() {
        Session g = Start.boot(false);
        g.run("summon zombie 0 64 3 {ForgeData:{eternalAblaze:4.0f}}");
        g.run("summon skeleton 0 64 -3 {ForgeData:{eternalMarked:1b}}");
        g.run("tick 40");
        // Worked: 4 a second over 40 ticks, two seconds, takes 8, leaving 12.0.
        assertTrue(g.run("mobs").contains("minecraft:zombie at 0 64 3 health 12.0/20.0"));
        // Worked: 10 raised by 30% is 13, leaving 7.0 of 20.
        assertTrue(g.run("hit skeleton 10").contains("hit skeleton; its health 7.0"));
    }

    /**
     * Elites' death traits and Ardent drops: outside a raid a Matrioska does not split and an elite
     * nobody killed drops nothing; in a raid a Matrioska splits into two raiders, twice, and a marked elite
     * raider drops its Ardent.
     */
    @Test
    void eliteDeathsAndArdentDrops() {
        run("/obdevel elite matrioska");
        assertEquals("killed 1", run("kill zombie"));
        // No copies outside a raid.
        assertEquals("killed 0", run("kill zombie"));
        run("/obdevel elite badass 3");
        assertEquals("killed 1", run("kill zombie"));
        // The kill verb counts as nobody's kill, so there is no drop.
        assertEquals("killed 0", run("kill item"));

        run("give eternal_defense:beacon");
        run("use 0 63 0");
        run("press yes");
        run("/obdevel raid-timer 1");
        run("/time set 14000");
        run("tick 300");
        assertTrue(s.messages().stream().anyMatch(m -> m.startsWith("gui.eternal_defense.raid.started")));
        // The wave's raiders go first (some may be zombies), and anything they dropped.
        run("kill all");
        run("kill item");
        assertTrue(run("/obdevel elite matrioska").contains("in the raid."));
        assertEquals("killed 1", run("kill zombie"));
        // Each copy splits once more; the third generation only explodes.
        assertEquals("killed 2", run("kill zombie"));
        // 1, 2, 4, then none: the copies from the first and second splits split again.
        assertEquals("killed 4", run("kill zombie"));
        assertEquals("killed 0", run("kill zombie"));
        run("kill item");
        assertTrue(run("/obdevel elite badass 3").contains("drops 3 Ardent, in the raid."));
        assertEquals("killed 1", run("kill zombie"));
        // One item is left, the Ardent drop.
        assertEquals("killed 1", run("kill item"));
    }
}
