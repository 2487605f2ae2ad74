package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;
import host.Start;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

/** The age armour sets, run from the start with a client: pieces put on by use, full-set bonuses, the Ardent Ward, tooltips. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ArmorSetJobsTest {
    /**
     * One session serves both tests, and the second test builds on what the first left worn and in
     * the hand.
     */
    private Session s;

    /** One client game. */
    @BeforeAll
    void boot() {
        s = Start.boot(true);
    }

    private List<String> run(String... lines) {
        List<String> out = new java.util.ArrayList<>();
        // Each command's output lines are added in the order the commands ran.
        for (String l : lines) out.addAll(s.run(l));
        return out;
    }

    /** Puts on the pieces of a set by using each from the hand. */
    private void wear(String set, String... pieces) {
        // "use" acts on the item just given, so each piece is given and worn before the next.
        for (String p : pieces) run("give eternal_defense:" + set + "_" + p, "use");
    }

    /** The player's health and effects line of the inv verb. */
    private String status() {
        // orElseThrow fails the test if inv prints no health line.
        return run("inv").stream().filter(l -> l.startsWith("health ")).findFirst().orElseThrow();
    }

    /** Partial and mixed sets give nothing; the tooltip counts the pieces worn. */
    @Test
    @Order(1)
    void partialSetsGiveNothing() {
        wear("modern", "helmet", "chestplate", "leggings");
        run("tick 20");
        assertFalse(status().contains("night_vision"), status());
        // These boots are only given, not worn, so the tooltip still counts three modern pieces.
        run("give eternal_defense:modern_boots");
        String tip = run("tooltip").toString();
        assertTrue(tip.contains("armor_set.bonus 3 tooltip.eternal_defense.armor_set.modern.name"), tip);
        // Four pieces are now worn, but from two sets, so neither bonus may apply.
        wear("exotic", "boots");
        run("tick 20");
        assertFalse(status().contains("night_vision") || status().contains("regeneration"), status());
    }

    /** The job: the whole modern set gives night vision; the whole exotic set gives health and regeneration, and its Ardent Ward fires once when a hit leaves health under 30%. */
    @Test
    @Order(2)
    void fullSetsGiveTheirBonus() {
        // Relies on the inventory left by partialSetsGiveNothing; the Order annotations keep that
        // sequence.
        run("select 0");
        wear("modern", "boots");
        run("tick 20");
        assertTrue(status().contains("minecraft:night_vision"), status());
        String tip = run("give eternal_defense:modern_helmet", "tooltip").toString();
        assertTrue(tip.contains("armor_set.age gui.eternal_defense.age.3"), tip);
        assertTrue(tip.contains("armor_set.bonus 4 tooltip.eternal_defense.armor_set.modern.name"), tip);

        wear("exotic", "helmet", "chestplate", "leggings", "boots");
        run("tick 20");
        // Maximum health reads 24 with the set while current health stays at 20.
        assertTrue(status().startsWith("health 20.0/24.0") && status().contains("minecraft:regeneration"), status());
        // 20 less 17 leaves 3, under 30% of 24 (7.2) and not lethal, so the ward fires.
        run("hurt 17");
        assertTrue(s.messages().contains("gui.eternal_defense.armor_set.ward 60"), s.messages().toString());
        // The ward then waits out its cooldown: a second low hit does not fire it again.
        run("hurt 1");
        assertTrue(s.messages().stream().filter(m -> m.startsWith("gui.eternal_defense.armor_set.ward")).count() == 1,
                s.messages().toString());
    }
}
