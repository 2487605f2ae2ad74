package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;
import host.Start;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** Recipes and pricing as an operator sees them: the Ages by hand and the gun balance, from the mod's data files. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class RecipeBalanceJobsTest {
    /**
     * One session serves every test in the class, so blocks, items and messages carry over from
     * one test to the next.
     */
    private Session s;

    @BeforeAll
    void boot() {
        s = Start.boot(false);
    }

    /** The last message a command told the player. */
    private String told(String command) {
        // Counting the messages first lets the check tell a new reply from one left by an earlier
        // command or test.
        int before = s.messages().size();
        s.run(command);
        List<String> m = s.messages();
        assertTrue(m.size() > before, command + " told nothing");
        return m.get(m.size() - 1);
    }

    /** On data load the recipe mixin hands the recipes to RecipeRules: one wood kind becomes any wood. */
    @Test
    void recipesRewrittenOnDataLoad() {
        // The output lines are joined so that one check covers the whole recipe, however it is
        // split across lines.
        String sticks = String.join("", s.run("recipe testpack:sticks"));
        assertTrue(sticks.contains("\"tag\":\"minecraft:planks\"") && !sticks.contains("oak_planks"), sticks);
    }

    /** /obdevel ages lists the Ages set by hand in age_overrides.json; reload reads them again. */
    @Test
    void agesFromTheDataFiles() {
        String ages = told("/obdevel ages");
        assertTrue(ages.startsWith("42 Ages set by hand: {"), ages);
        assertTrue(ages.contains("tacz:ak47=2") && ages.contains("tacz:m1911=1") && ages.contains("tacz:minigun=5"), ages);
        assertTrue(told("/obdevel ages reload").startsWith("Read again: 42 Ages set by hand"));
    }

    /**
     * The test pack's iron chestplate (managed armor) and TaCZ's gun smith table (a native station)
     * are removed as the server starts; the Ages count ages TaCZ's default guns, ammo and attachment
     * (those two as the factory gate does), and the balance prices the gun.
     */
    @Test
    void recipesBuiltCountedAndPriced() {
        // The second output line of the recipe command holds the "held:" state.
        assertEquals("held: none", s.run("recipe testpack:iron_chestplate").get(1));
        assertEquals("held: none", s.run("recipe tacz:gun_smith_table").get(1));
        // The chat prefix is stripped so that each count line can be compared as it is printed.
        assertEquals(List.of("gun: Age 1 1, Age 2 1, Age 3 0, Age 4 0, Age 5 0", "ammo: Age 1 1, Age 2 1, Age 3 0, Age 4 0, Age 5 0",
                "attachment: Age 1 0, Age 2 0, Age 3 1, Age 4 0, Age 5 0"),
                s.run("/obdevel ages count").stream().map(l -> l.replace("[chat] ", "")).toList());
        assertTrue(told("/obdevel balance tacz:m1911").equals("Costs: 11 iron_ingot, 2 redstone, 1 pressed_receiver"),
                String.join("\n", s.messages()));
    }

    /** /obdevel balance: the medians and strong guns of the loaded gun recipes; a gun no recipe makes, and a bad argument, are refused. */
    @Test
    void balanceAndRefusals() {
        // The balance report ends with two lines: the medians, then the outlier count.
        s.run("/obdevel balance");
        List<String> m = s.messages();
        assertEquals("Age medians (damage a second, guns): 1=- (1) 2=- (1) 3=- (0) 4=- (0) 5=- (0)", m.get(m.size() - 2));
        assertTrue(m.get(m.size() - 1).startsWith("0 guns at 1.5x their Age's median or more"), m.get(m.size() - 1));
        assertEquals("No gun table recipe makes tacz:minigun", told("/obdevel balance tacz:minigun"));
        // "nope" is no ages subcommand, so the command parser refuses it before the mod sees it.
        assertTrue(told("/obdevel ages nope").startsWith("Incorrect argument for command"));
    }
}
