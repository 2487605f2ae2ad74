package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import host.Session;
import host.Start;

/** The campaign's raid cycle from the start: its start, waves, won and lost endings, and the after-action report. */
class RaidCycleTest {
    /**
     * Group 1 counts raiders still to spawn, group 2 those alive.
     */
    private static final Pattern ALIVE = Pattern.compile("to spawn (\\d+) \\| alive (\\d+)");

    /** A client game with the beacon planted at the spawn (the placement is confirmed on the screen). */
    private static Session planted() {
        Session s = Start.boot(true);
        s.run("give eternal_defense:beacon");
        s.run("use 0 63 0");
        s.run("press yes");
        assertTrue(s.messages().contains("gui.eternal_defense.beacon.planted Dev"), s.messages().toString());
        return s;
    }

    /** The raid-info line of the running raid's wave. */
    private static String waveLine(Session s) {
        // "none" when no raid runs, which the won test checks after the ending.
        return s.run("/obdevel raid-info").stream().filter(l -> l.contains("| alive ")).findFirst().orElse("none");
    }

    private static int alive(Session s) {
        Matcher m = ALIVE.matcher(waveLine(s));
        assertTrue(m.find(), "no raid running");
        // Alive is the wave's full size only once none remain to spawn.
        assertEquals("0", m.group(1), "the wave has not spawned");
        return Integer.parseInt(m.group(2));
    }

    private static boolean told(Session s, String text) {
        // A prefix match, since messages carry their arguments after the key.
        return s.messages().stream().anyMatch(m -> m.startsWith(text));
    }

    /** raid-timer 1 at night with the player at the beacon starts a raid; its raiders killed, it ends won and the report shows their kills. */
    @Test
    void raidTimerAtNightStartsRaidWonWhenRaidersKilled() {
        Session s = planted();
        s.run("/obdevel raid-timer 1");
        s.run("/time set 14000");
        s.run("tick 300");
        assertTrue(told(s, "gui.eternal_defense.raid.started"), s.messages().toString());
        int killed = 0;
        for (int wave = 1; wave <= 3; wave++) {
            // Three waves in all; each is announced as "wave n 3".
            assertTrue(told(s, "gui.eternal_defense.raid.wave " + wave + " 3"), s.messages().toString());
            assertTrue(alive(s) > 0);
            // A splitting elite leaves new raiders behind when killed: they are killed in turn.
            String next = wave < 3 ? "gui.eternal_defense.raid.wave " + (wave + 1) + " 3" : "gui.eternal_defense.raid.won";
            // At most five kill rounds per wave, 100 ticks apart, to clear the split copies.
            for (int i = 0; i < 5 && !told(s, next); i++) {
                Matcher m = ALIVE.matcher(waveLine(s));
                // Only raiders listed alive before each kill are counted.
                if (m.find()) killed += Integer.parseInt(m.group(2));
                s.run("kill all");
                s.run("tick 100");
            }
        }
        assertTrue(told(s, "gui.eternal_defense.raid.won"), s.messages().toString());
        assertTrue(told(s, "gui.eternal_defense.afteraction.chat.ready"));
        assertEquals("none", waveLine(s));

        s.run("/obdevel report");
        List<String> summary = s.screen();
        assertTrue(summary.contains("gui.eternal_defense.afteraction.won"), summary.toString());
        s.run("press afteraction.tab.kills");
        // All died by the kill verb or a splitting elite's blast, both credited to "other": one row. Copies split off
        // and blown up within one kill are never seen alive, so the row holds at least the kills counted here.
        List<String> tab = s.screen();
        // -1 if the kills title is missing; the skip below then starts from the top.
        int title = tab.indexOf(tab.stream().filter(l -> l.startsWith("gui.eternal_defense.afteraction.kills")).findFirst().orElse(""));
        // The first all-digit line after the title is the row's kill count.
        int logged = tab.stream().skip(Math.max(0, title)).filter(l -> l.matches("\\d+")).mapToInt(Integer::parseInt).findFirst().orElse(0);
        assertTrue(logged >= killed, killed + " kills, more than logged in " + s.screen());
        s.run("press afteraction.tab.enemies");
        assertTrue(s.screen().stream().anyMatch(l -> l.startsWith("entity.")), s.screen().toString());
        s.run("press afteraction.tab.supplies");
        assertTrue(s.screen().stream().anyMatch(l -> l.startsWith("gui.eternal_defense.afteraction.earne")), s.screen().toString());
    }

    /** No raid by day or with the player away from the beacon; at night near it the first wave spawns the count raid-info gives. */
    @Test
    void startConditionsAndWaveSize() {
        Session s = planted();
        s.run("/obdevel raid-timer 1");
        s.run("tick 100");
        assertFalse(told(s, "gui.eternal_defense.raid.started"), "started by day");
        s.run("/time set 14000");
        // 200 blocks out is away from the beacon; the player is then put back on its centre.
        s.run("tp 200 64 200");
        s.run("tick 100");
        assertFalse(told(s, "gui.eternal_defense.raid.started"), "started with nobody at the beacon");
        s.run("tp 0.5 64 0.5");
        s.run("tick 200");
        assertTrue(told(s, "gui.eternal_defense.raid.started"), s.messages().toString());
        Matcher planned = Pattern.compile("wave 1 (\\d+) mobs").matcher(String.join("\n", s.run("/obdevel raid-info")));
        assertTrue(planned.find());
        // The planned size must match what spawned.
        assertEquals(Integer.parseInt(planned.group(1)), alive(s));
        // The timer runs between raids only.
        assertTrue(String.join("\n", s.run("/obdevel raid-timer 5")).contains("between raids (now: raid)"));
    }

    /** A raider striking the beacon's stand-in takes its health to 0: the raid ends lost and the report says so. */
    @Test
    void beaconAtZeroHealthLosesRaid() {
        Session s = planted();
        s.run("/obdevel raid-timer 1");
        s.run("/time set 14000");
        s.run("tick 300");
        // Six blocks ahead of the player (facing south) is the beacon: the elite joins the raid there.
        s.run("tp 0.5 64 -5.5");
        assertTrue(String.join("\n", s.run("/obdevel elite berserker")).contains("in the raid."));
        s.run("strike zombie 1100");
        assertTrue(told(s, "gui.eternal_defense.raid.lost"), s.messages().toString());
        assertFalse(told(s, "gui.eternal_defense.raid.won"));
        s.run("/obdevel report");
        assertTrue(s.screen().stream().anyMatch(l -> l.startsWith("gui.eternal_defense.afteraction.lost")), s.screen().toString());
    }
}
