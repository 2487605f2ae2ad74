/*
 * Drives the /obdevel operator subcommands through one server-side Session and checks each answer
 * by a fragment of its printed text. The session is booted once for the class and shared, so a
 * change one test makes (operator level, raid modifiers, infection day) carries over to whichever
 * test runs next.
 */
package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

import host.Session;
import host.Start;

/** The operator subcommands of /obdevel, run as the player at the console. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class OperatorCommandsTest {
    /**
     * Shared by both tests; nothing resets it between them.
     */
    private Session s;

    @BeforeAll
    void boot() {
        s = Start.boot(false);
    }

    /**
     * Joins every printed line with newlines so that contains can match a fragment wherever it
     * appears.
     */
    private String run(String line) {
        return String.join("\n", s.run(line));
    }

    /** Each subcommand prints or changes what its code says: an elite, the infection, the next raid, the timer, the balance and the Ages. */
    @Test
    void operatorSubcommandsAnswer() {
        assertTrue(run("/obdevel elite badass 3").contains("badass_level III entity.minecraft.zombie: health 200"));
        assertTrue(run("/obdevel elite long_shot 1 minecraft:skeleton").contains("long_shot entity.minecraft.skeleton"));
        assertTrue(run("/obdevel infection status").contains("Square 0,0 (middle 0, 0): clean. Day 0"));
        // day 5 changes the square's state, and reset on the next line clears it again, leaving
        // nothing known.
        assertTrue(run("/obdevel infection day 5").contains("Day 5: infection level"));
        assertTrue(run("/obdevel infection reset").contains("Nothing known about this square"));
        assertTrue(run("/obdevel raid-mod hardened").contains("[x] hardened"));
        assertTrue(run("/obdevel raid-mod special siege").contains("raid.special.siege, payout +15%"));
        assertTrue(run("/obdevel raid-info").contains("modifiers hardened"));
        // clear drops hardened and the siege special together, and the list then shows hardened
        // unchecked, so this test leaves the shared session with no modifiers.
        assertTrue(run("/obdevel raid-mod clear").contains("Next raid: ordinary, no modifiers."));
        assertTrue(run("/obdevel raid-mod list").contains("[ ] hardened"));
        assertTrue(run("/obdevel raid-timer 30").contains("The raid is due in 30 s"));
        assertTrue(run("/obdevel balance").contains("Age medians"));
        assertTrue(run("/obdevel ages").contains("tacz:ak47=2"));
        assertTrue(run("/obdevel ages reload").contains("Read again: "));
        assertTrue(run("/obdevel ages count").contains("gun: Age 1"));
    }

    /** Refusals: below level 2, bad arguments (Brigadier's error), an unknown elite, mob, site or raid, a reclaim with no heart. */
    @Test
    void refusals() {
        // At level 0 the subcommand fails to parse, so the answer is Brigadier's argument error
        // rather than a permission message.
        s.run("op 0");
        assertTrue(run("/obdevel raid-info").contains("Incorrect argument for command"));
        // Level 4 is restored before the range checks, which need the command to parse, and so
        // that the shared session keeps full rights.
        s.run("op 4");
        // Badass levels run up to 5, so 9 is rejected by the argument's range.
        assertTrue(run("/obdevel elite badass 9").contains("Integer must not be more than 5"));
        assertTrue(run("/obdevel raid-timer -1").contains("Integer must not be less than 0"));
        assertTrue(run("/obdevel elite nosuch").contains("Unknown elite. Use one of: badass"));
        assertTrue(run("/obdevel elite speedster 1 minecraft:nosuch").contains("Unknown mob minecraft:nosuch"));
        assertTrue(run("/obdevel infection build nosuch").contains("Unknown site."));
        // church is a known site, but this square is clean by the seed, so nothing is built.
        assertTrue(run("/obdevel infection build church").contains("This square is clean by the seed."));
        assertTrue(run("/obdevel infection reclaim").contains("No heart known in this square."));
        assertTrue(run("/obdevel raid-mod special nosuch").contains("Unknown raid. Use normal, air, siege, swarm."));
        assertTrue(run("/obdevel balance tacz:nosuch").contains("No gun table recipe makes tacz:nosuch"));
    }
}
