package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;
import host.Start;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The game's rules for living things that the jobs rest on, each run from the start in its own game. */
class LivingRulesTest {
    /** Runs the lines; answers everything they printed, joined. */
    private static String run(Session s, String... lines) {
        StringBuilder out = new StringBuilder();
        // Every command's output ends with a newline, so text never runs into the next command's
        // output.
        for (String l : lines) out.append(String.join("\n", s.run(l))).append('\n');
        return out.toString();
    }

    /** The player's health, read from the inv verb. */
    private static float health(Session s) {
        String line = s.run("inv").stream().filter(l -> l.startsWith("health ")).findFirst().orElseThrow();
        // This keeps the number before the slash, the current health. orElseThrow fails the test
        // when inv prints no health line.
        return Float.parseFloat(line.replaceAll("health ([0-9.]+)/.*", "$1"));
    }

    /** Puts on the four pieces of a set by using each from the hand. */
    private static void wear(Session s, String set) {
        // Each piece is given and then used from the hand, so the set goes on one piece at a time
        // in this order.
        for (String p : List.of("helmet", "chestplate", "leggings", "boots")) run(s, "give eternal_defense:" + set + "_" + p, "use");
    }

    /** Effects act as they tick: a punji trap's bleeding kills the zombie that sprang it; a mending meal heals. */
    @Test
    void effectsActEachTick() {
        Session s = Start.boot(true);
        run(s, "give eternal_defense:beacon", "use 0 63 0 up", "press gui.yes");
        run(s, "give eternal_defense:punji_trap", "use 10 63 10 up", "summon minecraft:zombie 10 63 10", "tick 1");
        // After one tick the trap has left 5.0 of 20 and applied bleeding. The next 60 ticks of
        // bleeding alone must kill the zombie.
        assertTrue(run(s, "mobs").contains("health 5.0/20.0 effects [eternal_defense:bleeding]"));
        run(s, "tick 60");
        assertTrue(run(s, "mobs").contains("no mobs"));
        // A sandwich cooked with mending (effect toggle 1), eaten, then a hurt: the meal heals.
        run(s, "give eternal_defense:mess_hall_i", "use 3 63 0 up", "give minecraft:bread", "useblock 3 63 0", "shift 35",
                "button " + (MessHallMenu.EFFECT + 1), "button " + MessHallMenu.COOK, "close", "hunger 5", "use", "tick 40", "hurt 6");
        // The hurt takes 6 of 20, leaving 14. Health above 14 after 200 ticks can only come from
        // the meal's healing.
        run(s, "tick 200");
        assertTrue(health(s) > 14f, run(s, "inv"));
    }

    /** A matrioska's blast is an explosion: a whole Advanced set takes off its blast guard. */
    @Test
    void blastIsGuardedByTheAdvancedSet() {
        Session s = Start.boot(false);
        run(s, "/obdevel elite matrioska", "tp 0.5 -64 4.5", "kill zombie");
        // Damage from the unguarded blast is measured against full health, 20.
        float plain = 20f - health(s);
        run(s, "hurt 100");
        wear(s, "advanced");
        run(s, "/obdevel elite matrioska", "tp 0.5 -64 4.5", "kill zombie");
        // The guarded damage must be the plain damage reduced by BLAST_GUARD, within 0.01.
        assertEquals(plain * (1 - ArmorSetRules.BLAST_GUARD), 20f - health(s), 0.01);
    }

    /** The last piece of a set gives its bonus on the next tick; an Advanced set refuses a Frostbite's slowness. */
    @Test
    void equipmentAndEffectEvents() {
        Session s = Start.boot(false);
        run(s, "tick 3");
        wear(s, "modern");
        // One tick is enough: the set bonus arrives on the tick after the last piece goes on.
        run(s, "tick 1");
        assertTrue(run(s, "inv").contains("minecraft:night_vision"));
        run(s, "hurt 100");
        wear(s, "advanced");
        run(s, "tick 1", "/obdevel elite frostbite", "hurt 2 zombie");
        // Mining fatigue is the only effect listed, so the Frostbite's slowness was refused.
        assertTrue(run(s, "inv").contains("effects [minecraft:mining_fatigue]"));
    }

    /** Undead are undead: the backpack bot does not throw its harming potion at a zombie. */
    @Test
    void botSparesTheUndead() {
        Session s = Start.boot(true);
        run(s, "give eternal_defense:support_core", "give minecraft:splash_potion{Potion:\"minecraft:harming\"}",
                "give eternal_defense:backpack_bot", "sneak", "use", "shift 30", "shift 31", "close", "sneak", "use");
        run(s, "summon zombie 6 64 0", "tick 80");
        assertTrue(run(s, "mobs").contains("minecraft:zombie at 6 64 0 health 20.0/20.0"));
    }

    /** A sturdy meal's check tops up absorption that ends in the same tick, whichever of the two ticks first. */
    @Test
    void sturdyKeepsAbsorption() {
        Session s = Start.boot(false);
        // One second of absorption ends within the first tick. The sturdy check must still leave
        // it in place, whichever ticks first.
        run(s, "effect give minecraft:absorption 1", "effect give eternal_defense:meal_sturdy 200", "tick 1");
        assertTrue(run(s, "effect").contains("minecraft:absorption"));
    }
}
