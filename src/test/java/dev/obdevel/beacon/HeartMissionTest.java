package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import host.Session;
import host.Start;

/** A heart mission from the start: the church's pillars lit, its waves, the guardian, the core and the reclaimed square. */
class HeartMissionTest {
    private static final String[] PILLARS = {"6 64 -765", "6 64 -771", "-5 64 -765", "-5 64 -771"};

    private static String run(Session s, String line) {
        return String.join("\n", s.run(line));
    }

    /** Lighting the four pillars fells them one by one and calls the guardian; its death places the core, and breaking it reclaims the square. */
    @Test
    void churchPillarsToReclaimedSquare() {
        Session s = Start.boot(false);
        run(s, "tp 0 64 -768");
        assertTrue(run(s, "/obdevel infection build church old").contains("Built the old church heart"));
        // By hand a pillar only hints; the heart stays dormant.
        run(s, "use 6 64 -765 east");
        assertTrue(run(s, "/obdevel infection status").contains(": DORMANT"));
        run(s, "give minecraft:flint_and_steel");
        for (String p : PILLARS) {
            run(s, "use " + p + " east");
            run(s, "tick 200");
        }
        assertTrue(s.messages().contains("[Infection] gui.eternal_defense.infection.pillar_fell 4 4"), s.messages().toString());
        assertTrue(s.messages().stream().anyMatch(m -> m.startsWith("[Infection] gui.eternal_defense.infection.guardian ")));
        assertTrue(run(s, "/obdevel infection status").contains(": GUARDIAN"));
        run(s, "kill all");
        run(s, "tick 20");
        assertTrue(run(s, "/obdevel infection status").contains("core at 0, 64, -768"));
        assertTrue(run(s, "block 0 64 -768").endsWith("eternal_defense:infected_core"));
        assertTrue(run(s, "break 0 64 -768").contains("[Infection] gui.eternal_defense.infection.reclaimed"));
        assertTrue(run(s, "/obdevel infection status").contains("(middle 0, -768): reclaimed."));
    }
}
