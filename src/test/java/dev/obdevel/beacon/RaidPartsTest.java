package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.Session;
import host.Start;

/** The raid's boss, special grunts, full-health raiders, the exposed beacon, and the beacon panel's rewards and choices. */
class RaidPartsTest {

    /** A client game with the beacon planted at 0 63 0 and the player beside it. */
    private static Session planted() {
        Session s = Start.boot(true);
        FobTestWorld.run(s, "give eternal_defense:beacon", "use 0 63 0", "press yes");
        return s;
    }

    /** Starts the due raid at night with the player at the beacon. */
    private static void raid(Session s) {
        FobTestWorld.run(s, "/obdevel raid-timer 1", "/time set 14000", "tick 300");
        assertTrue(told(s, "gui.eternal_defense.raid.started"), s.messages().toString());
    }

    /** Kills every wave until the raid is won; answers what `mobs` listed before each kill. */
    private static List<String> win(Session s) {
        List<String> seen = new ArrayList<>();
        // The count before, so a second call in the same game waits for a new won message, not the
        // first raid's.
        int before = (int) s.messages().stream().filter(m -> m.startsWith("gui.eternal_defense.raid.won")).count();
        // At most 30 kill rounds, 100 ticks apart.
        for (int i = 0; i < 30 && s.messages().stream().filter(m -> m.startsWith("gui.eternal_defense.raid.won")).count() == before; i++) {
            // Listed before each kill, so the boss is seen at its full health.
            seen.addAll(s.run("mobs"));
            FobTestWorld.run(s, "kill all", "tick 100");
        }
        assertTrue(s.messages().stream().filter(m -> m.startsWith("gui.eternal_defense.raid.won")).count() > before, s.messages().toString());
        return seen;
    }

    private static boolean told(Session s, String text) {
        return s.messages().stream().anyMatch(m -> m.startsWith(text));
    }

    /** What the player was told by the last line run. */
    private static String last(Session s) {
        // The newest message; fails when there is none.
        return s.messages().get(s.messages().size() - 1);
    }

    /** After the introduction a level 3 raid (factory tier 4) brings its boss in the last wave at boss health; killed, the report says so. */
    @Test
    void bossComesInLastWaveAndItsKillIsReported() {
        Session s = planted();
        // The exotic receiver raises the factory tier; 40 ticks let it register.
        FobTestWorld.run(s, "give eternal_defense:exotic_receiver", "tick 40");
        raid(s);
        win(s);
        // The first raid is the introduction; the second is the level 3 raid with the boss.
        raid(s);
        assertTrue(told(s, "gui.eternal_defense.raid.started gui.eternal_defense.raid.special.normal 3"), s.messages().toString());
        List<String> seen = win(s);
        // Level 3, one defender: the boss health 200 + 50 * 3 outweighs each mini-boss kind's own.
        String boss = seen.stream().filter(l -> l.matches("eternal_defense:(carrion_bastion|broodmaw_maggot|slender_priest) .*"))
                .findFirst().orElse("none");
        assertTrue(boss.endsWith("health 350.0/350.0"), boss);
        // A larger window shows the enemies tab whole, its lines uncut.
        FobTestWorld.run(s, "/obdevel report", "window 854 480", "press afteraction.tab.enemies");
        assertTrue(s.screen().stream().anyMatch(l -> l.startsWith("gui.eternal_defense.afteraction.boss_killed")), s.screen().toString());
    }

    /** An air raid's grunts are bloat mosquitoes. */
    @Test
    void airRaidBringsMosquitoes() {
        Session s = planted();
        s.run("/obdevel raid-mod special air");
        raid(s);
        // The beacon's own objective mob is listed too and is left out.
        List<String> raiders = s.run("mobs").stream().filter(l -> !l.contains("beacon_objective")).toList();
        assertFalse(raiders.isEmpty());
        assertTrue(raiders.stream().allMatch(l -> l.startsWith("eternal_defense:bloat_mosquito ")), raiders.toString());
    }

    /** With the factory tier raising their health, raiders still spawn at their full new maximum. */
    @Test
    void raidersSpawnAtFullHealth() {
        Session s = planted();
        FobTestWorld.run(s, "give eternal_defense:exotic_receiver", "tick 40");
        raid(s);
        List<String> raiders = s.run("mobs").stream().filter(l -> !l.contains("beacon_objective")).toList();
        assertFalse(raiders.isEmpty());
        for (String l : raiders) {
            // "health a/b": current a must equal maximum b.
            String[] health = l.replaceAll(".* health ", "").split("/");
            assertEquals(health[1], health[0], l);
        }
    }

    /** The beacon's health after one strike of a berserker zombie at it. */
    private static int afterStrike(boolean exposed) {
        Session s = planted();
        if (exposed) s.run("/obdevel raid-mod exposed_beacon");
        raid(s);
        FobTestWorld.run(s, "tp 0.5 64 -5.5", "/obdevel elite berserker", "tick 5");
        // Exactly one strike lands.
        assertEquals("1 strikes in 1 ticks", s.run("strike zombie 1").get(0));
        // The controller's panel shows the beacon's health.
        FobTestWorld.run(s, "give eternal_defense:controller", "use");
        String line = s.screen().stream().filter(l -> l.startsWith("gui.eternal_defense.control.health ")).findFirst().orElseThrow();
        return Integer.parseInt(line.split(" ")[1]);
    }

    /** With exposed_beacon on, the same strike costs the beacon half as much again. */
    @Test
    void exposedBeaconTakesHalfAgain() {
        int plain = 1000 - afterStrike(false);
        int exposed = 1000 - afterStrike(true);
        assertTrue(plain > 0);
        // Worked: a plain loss of 7 rounds 10.5 up to 11 when exposed.
        assertEquals(Math.round(plain * 1.5f), exposed);
    }

    /** After a won raid a hopper under the beacon draws Ardent, the panel's collect opens the box with the rest, and its switches choose the next raid. */
    @Test
    void panelCollectsAndChoosesNextRaid() {
        Session s = planted();
        raid(s);
        win(s);
        // Only one Ardent is pulled into the hopper; the collect below gets the rest.
        assertEquals("hopper pulled 1 eternal_defense:ardent_energy", s.run("hopper 0 63 0").get(0));
        FobTestWorld.run(s, "give eternal_defense:controller", "use", "press control.collect");
        assertEquals("Beacon reward chest opened. All rewards deposited.", last(s));
        // Slot 0 of the opened box holds Ardent.
        assertTrue(s.run("shift 0").get(0).matches("shift 0: moved \\d+ eternal_defense:ardent_energy in ChestMenu"));
        // The panel is closed and reopened to reach its switches.
        FobTestWorld.run(s, "close", "use", "press raidmod.exposed_beacon");
        assertEquals("Next raid: payout +15%, Ardent from raid mobs +6%.", last(s));
        s.run("press raid.special.air");
        assertEquals("Next raid: gui.eternal_defense.raid.special.air.", last(s));
        String info = String.join("\n", s.run("/obdevel raid-info"));
        assertTrue(info.contains("(gui.eternal_defense.raid.special.air)") && info.contains("modifiers exposed_beacon"), info);
    }

    /** Collect away from the beacon, and a switch pressed during a raid, are refused. */
    @Test
    void panelRefusals() {
        Session s = planted();
        // 200 blocks out is too far from the beacon.
        FobTestWorld.run(s, "tp 200 64 200", "give eternal_defense:controller", "use", "press control.collect");
        assertEquals("Stand near your planted beacon to collect rewards.", last(s));
        FobTestWorld.run(s, "close", "tp 0.5 64 0.5");
        raid(s);
        // The raid is running, so any switch is refused.
        FobTestWorld.run(s, "use", "press raidmod.hardened");
        assertEquals("Choose raid modifiers near the beacon between raids.", last(s));
    }
}
