package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

import host.Session;
import host.Start;

/** The infection from the start: natural spawns in infected squares and the heart built there. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class InfectionJobsTest {
    /**
     * One shared world: tests that move the player or build a heart must undo that before they
     * end.
     */
    private Session s;

    @BeforeAll
    void boot() {
        s = Start.boot(false);
    }

    private String run(String line) {
        return String.join("\n", s.run(line));
    }

    /** In the infected square south of the spawn, natural zombie spawns give way to infected mobs; a heart built there is known. */
    @Test
    void naturalSpawnBecomesInfected() {
        run("kill all");
        run("tp 0 64 -768");
        assertTrue(run("/obdevel infection status").contains("Square 0,-1 (middle 0, -768): infected."));
        run("/obdevel infection day 40");
        int kept = 0, replaced = 0;
        // Replacement is a roll, so twelve tries make at least one replaced spawn likely.
        for (int i = 0; i < 12; i++) {
            String out = run("spawn zombie 3 64 -765");
            if (out.contains("was cancelled")) replaced++;
            else if (out.startsWith("spawned minecraft:zombie")) kept++;
        }
        assertTrue(replaced > 0, "no spawn was replaced");
        // Every replaced spawn left at least one infected mob in its place.
        int mobs = Integer.parseInt(run("kill all").replaceAll("\\D", ""));
        assertTrue(mobs >= kept + replaced, mobs + " mobs for " + kept + " kept and " + replaced + " replaced");

        assertTrue(run("/obdevel infection build church").contains("Built the church heart at 0, 64, -768"));
        assertTrue(run("/obdevel infection status").contains("Heart church at 0, 64, -768, turn 2: DORMANT"));
        // Forgetting the heart and returning to 0.5 64 0.5 leaves the shared world as the other
        // tests expect.
        assertTrue(run("/obdevel infection reset").contains("church heart is forgotten"));
        run("tp 0.5 64 0.5");
    }

    /** In a clean square a natural spawn stays what it is. */
    @Test
    void cleanSquareSpawnStays() {
        // 2 64 2 lies in square 0,0, which is never infected.
        assertTrue(run("spawn zombie 2 64 2").startsWith("spawned minecraft:zombie"));
    }

    /**
     * Infected mobs fight as their kinds do: a melee blow lands only after its wind-up, a rifleman
     * hits from afar, the titan's blow fells its target while its shockwave hurts the player beside
     * it, and a blow on one of its hitbox parts hurts its body.
     */
    @Test
    void infectedMobsFight() {
        // A separate session, so these fights don't disturb the shared world.
        Session f = Start.boot(false);
        f.run("summon eternal_defense:blight_zombie 0 64 1");
        // After 9 ticks the wind-up still holds the blow back; by 15 ticks it has landed.
        f.run("tick 9");
        assertTrue(f.run("inv").contains("health 20.0/20.0"));
        f.run("tick 6");
        assertFalse(f.run("inv").contains("health 20.0/20.0"));
        f.run("kill all");
        f.run("hurt 100");
        f.run("summon eternal_defense:white_skeleton 0 64 10");
        f.run("tick 100");
        assertFalse(f.run("inv").contains("health 20.0/20.0"));
        f.run("kill all");
        f.run("hurt 100");
        // The player stands near the villager at 2 64 10, in reach of the titan's shockwave but
        // not its blow.
        f.run("tp 0.5 64 9.6");
        f.run("summon eternal_defense:grave_titan 0 64 6");
        f.run("summon villager 2 64 10");
        f.run("tick 30");
        // Only the titan is left, at full health: the villager fell.
        assertEquals(java.util.List.of("eternal_defense:grave_titan at 0 64 6 health 1500.0/1500.0"), f.run("mobs"));
        assertTrue(f.run("inv").stream().anyMatch(l -> l.matches("health [1-9][0-9.]*/20.0") && !l.equals("health 20.0/20.0")));
        // A 10 blow on part 1 takes the body from 1500 to 1490.
        assertTrue(f.run("hit eternal_defense:grave_titan 10 1").contains("hit eternal_defense:grave_titan part 1; its health 1490.0"));
    }
}
