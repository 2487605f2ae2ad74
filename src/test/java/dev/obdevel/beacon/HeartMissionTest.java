package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import host.Session;
import host.Start;

/** A heart mission from the start: the church's pillars lit, its waves, the guardian, the core and the reclaimed square. */
class HeartMissionTest {
    /**
     * Pillar corners around the heart at 0 64 -768: x at +6 or -5, z at +3 or -3.
     */
    private static final String[] PILLARS = {"6 64 -765", "6 64 -771", "-5 64 -765", "-5 64 -771"};

    /**
     * Session.run answers several lines; joining them lets one contains() check look across all of
     * them.
     */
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
        // Flint and steel is what lights a pillar; the bare-handed use above left the heart
        // dormant.
        run(s, "give minecraft:flint_and_steel");
        for (String p : PILLARS) {
            run(s, "use " + p + " east");
            // Each pillar gets 200 ticks to fall before the next is lit, so the fall count below
            // reaches four.
            run(s, "tick 200");
        }
        // The two numbers are the pillars fallen and the pillars in all; the messages are printed
        // if the check fails.
        assertTrue(s.messages().contains("[Infection] gui.eternal_defense.infection.pillar_fell 4 4"), s.messages().toString());
        assertTrue(s.messages().stream().anyMatch(m -> m.startsWith("[Infection] gui.eternal_defense.infection.guardian ")));
        assertTrue(run(s, "/obdevel infection status").contains(": GUARDIAN"));
        // Killing every mob fells the guardian; the 20 ticks give the core time to be placed at
        // the heart's middle.
        run(s, "kill all");
        run(s, "tick 20");
        assertTrue(run(s, "/obdevel infection status").contains("core at 0, 64, -768"));
        assertTrue(run(s, "block 0 64 -768").endsWith("eternal_defense:infected_core"));
        assertTrue(run(s, "break 0 64 -768").contains("[Infection] gui.eternal_defense.infection.reclaimed"));
        assertTrue(run(s, "/obdevel infection status").contains("(middle 0, -768): reclaimed."));
    }

    /** A schematic heart, placed from its template: the trenches' flag raised, waves on the trench floors, the guardian, the core. */
    @Test
    void schematicTrenchesFlagToCore() {
        Session s = Start.boot(false);
        run(s, "tp 0 64 -768");
        assertTrue(run(s, "/obdevel infection build trenches").contains("Built the trenches heart at 0, 64, -768 (turn 2), objective at 0, 70, -768."));
        assertTrue(run(s, "useblock 0 70 -768").contains("gui.eternal_defense.infection.flag_raised"));
        // An anti-tank turtle's shell outdoes the holder's health and lands 4 ticks after its shot
        // begins: the turtles are killed every 4 ticks, so the hold runs on.
        for (int i = 0; i < 925; i++) {
            run(s, "kill eternal_defense:bastion_turtle_at");
            run(s, "tick 4");
        }
        assertTrue(s.messages().contains("[Infection] gui.eternal_defense.infection.done.trenches"), s.messages().toString());
        // The waves stand in the trench network, whose floors lie six below the flag.
        assertTrue(java.util.regex.Pattern.compile(" at -?\\d+ 62 -?\\d+ ").matcher(run(s, "mobs")).find());
        run(s, "kill all");
        run(s, "tick 20");
        assertTrue(run(s, "/obdevel infection status").contains("turn 2: CORE"));
    }

    /** The other devices start their hearts: the zeppelin's detonator only once the bomb gave its cord, the bunker's gas valve, the bell tower's marked bell. */
    @Test
    void devicesStartTheirHearts() {
        Session s = Start.boot(false);
        run(s, "tp 0 64 -768");
        run(s, "/obdevel infection build zeppelin");
        // Before the cord at 0 88 -774 is used, the detonator only answers that the bomb comes
        // first; the third use starts the hold.
        assertTrue(run(s, "useblock 0 64 -721").contains("gui.eternal_defense.infection.bomb_first"));
        assertTrue(run(s, "useblock 0 88 -774").contains("gui.eternal_defense.infection.bomb_rewired"));
        assertTrue(run(s, "useblock 0 64 -721").contains("[Infection] gui.eternal_defense.infection.hold_detonator"));
        run(s, "/obdevel infection build bunker");
        assertTrue(run(s, "useblock 0 -7 -765").contains("[Infection] gui.eternal_defense.infection.gas_released"));
        run(s, "/obdevel infection build bell_tower");
        assertTrue(run(s, "useblock 0 68 -768").contains("[Infection] gui.eternal_defense.infection.wave_start 1 7"));
    }
}
