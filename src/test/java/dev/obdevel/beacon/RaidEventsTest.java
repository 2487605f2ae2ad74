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
    private Session s;

    @BeforeAll
    void boot() {
        s = Start.boot(true);
    }

    private String run(String line) {
        return String.join("\n", s.run(line));
    }

    /** Holding a brass receiver raises the factory tier, announced once; the welcome came once, at login. */
    @Test
    void factoryTierRisesAndWelcomeOnce() {
        run("give eternal_defense:brass_receiver");
        run("tick 40");
        assertEquals(1, s.messages().stream().filter("gui.eternal_defense.factory_tier 2"::equals).count(), s.messages().toString());
        assertEquals(1, s.messages().stream().filter("gui.eternal_defense.welcome"::equals).count());
    }

    /** A Matrioska raider's death splits it into two raiders (its death trait); outside a raid it does not split. */
    @Test
    void matrioskaSplitsOnlyInRaid() {
        run("/obdevel elite matrioska");
        assertEquals("killed 1", run("kill zombie"));
        assertEquals("killed 0", run("kill zombie"));

        run("give eternal_defense:beacon");
        run("use 0 63 0");
        run("press yes");
        run("/obdevel raid-timer 1");
        run("/time set 14000");
        run("tick 300");
        assertTrue(s.messages().stream().anyMatch(m -> m.startsWith("gui.eternal_defense.raid.started")));
        assertTrue(run("/obdevel elite matrioska").contains("in the raid."));
        assertEquals("killed 1", run("kill zombie"));
        assertEquals("killed 2", run("kill zombie"));
    }
}
