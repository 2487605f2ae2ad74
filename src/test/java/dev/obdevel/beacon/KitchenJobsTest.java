package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** The kitchen, run from the start with a client: dispensers, the drink station and its brew pots, the mess hall and the MRE station. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class KitchenJobsTest {
    /**
     * One game for all the tests, so each places its blocks at its own spot.
     */
    private JobConsole c;

    /** One client game with a planted beacon; each test stands at its own spot in the base zone. */
    @BeforeAll
    void boot() {
        c = new JobConsole();
    }

    private List<String> run(String... lines) {
        return c.run(lines);
    }

    private static boolean has(List<String> out, String text) {
        return JobConsole.has(out, text);
    }

    private int slotOf(String id) {
        return c.slotOf(id);
    }

    private int menuSlot(int start, String id) {
        return c.menuSlot(start, id);
    }

    /** Bowl dispenser: restocked through its menu (sneak-use, empty hands), a use hands out one bowl and tells how many are left. */
    @Test
    void bowlDispenserRestocksAndDispenses() {
        run("tp 10.5 64 10.5", "give eternal_defense:bowl_dispenser", "use 12 64 10", "give minecraft:bowl 3");
        // Sneak-use restocks only with empty hands; otherwise it is refused.
        c.emptyHand();
        run("sneak on", "useblock 12 64 10");
        // The dispenser menu's player slots start at 1.
        run("shift " + menuSlot(1, "minecraft:bowl"), "close", "sneak off");
        assertEquals(-1, slotOf("minecraft:bowl"), "every bowl went into the stock: " + c.s.run("inv"));
        List<String> out = run("useblock 12 64 10");
        // Three bowls went in and one came out, so two are left.
        assertTrue(has(out, "[chat] gui.eternal_defense.bowls.taken_low 2"), out.toString());
        assertTrue(has(run("inv"), ": 1 minecraft:bowl"));
    }

    /** An empty dispenser says so; sneak-use with something in hand is refused; the cup dispenser's stock screen counts its cups. */
    @Test
    void dispenserRefusalsAndCupScreen() {
        run("tp 10.5 64 -9.5", "give eternal_defense:bowl_dispenser", "use 12 64 -10");
        // A fresh dispenser holds no bowls.
        assertTrue(has(run("useblock 12 64 -10"), "[chat] gui.eternal_defense.bowls.empty"));
        run("give eternal_defense:cup_dispenser", "use 12 64 -12", "give minecraft:paper", "sneak on");
        // The paper in hand makes the sneak-use refused.
        assertTrue(has(run("useblock 12 64 -12"), "[chat] gui.eternal_defense.dispenser.empty_hands"));
        c.emptyHand();
        run("useblock 12 64 -12", "sneak off");
        assertTrue(has(c.s.screen(), "gui.eternal_defense.cups.count 0"), c.s.screen().toString());
        run("close");
        assertTrue(has(run("useblock 12 64 -12"), "[chat] gui.eternal_defense.cups.empty"));
    }

    /**
     * Drink station: upgraded to Mk II for its price, an order of night vision gathered from its storage and
     * brewed (sweetened by a regeneration potion) into the linked brew pot; a paper cup on the pot serves the
     * drink, whose effect stays at home and runs out away.
     */
    @Test
    void drinkStationBrewsIntoPotAndServes() {
        // 16 ardent energy pay for Mk II.
        run("tp -9.5 64 10.5", "give eternal_defense:drink_station", "use -12 64 10",
                "give eternal_defense:brew_pot", "use -12 64 12", "give eternal_defense:ardent_energy 16",
                "useblock -12 64 10", "button " + DrinkStationMenu.UPGRADE);
        assertTrue(has(run("block -12 64 10"), "eternal_defense:drink_station_ii"));
        run("give minecraft:potion{Potion:\"minecraft:night_vision\"}");
        run("shift " + menuSlot(DrinkStationMenu.PLAYER_START, "minecraft:potion"),
                "give minecraft:potion{Potion:\"minecraft:regeneration\"}");
        // The first slot click picks the regeneration potion up; the second drops it into the
        // sweet slot.
        run("slot " + menuSlot(DrinkStationMenu.PLAYER_START, "minecraft:potion"), "slot " + DrinkStationMenu.SLOT_SWEET);
        // The catalogue: fire resistance, night vision, speed.
        run("button " + (DrinkStationMenu.EFFECT + 1), "button " + DrinkStationMenu.GATHER, "button " + DrinkStationMenu.BREW, "close",
                "give eternal_defense:paper_cup");
        // The paper cup in hand serves the brew from the linked pot.
        List<String> out = run("useblock -12 64 12");
        assertTrue(has(out, "[chat] gui.eternal_defense.drinks.served gui.eternal_defense.drink.name.brew effect.minecraft.night_vision 10"),
                out.toString());
        // 12100 ticks is just over ten minutes at 20 ticks a second.
        assertTrue(has(run("tick 12100", "inv"), "effects [minecraft:night_vision]"), "endless at home");
        assertFalse(has(run("tp 300 64 300", "tick 12100", "inv"), "night_vision"), "runs out away from home");
    }

    /**
     * The station's storage takes a potion and gives it back by button; blaze powder brews a bottle over 400 ticks
     * into storage; Mk I refuses an order, and the upgrade without its price leaves the block as it is.
     */
    @Test
    void drinkStationStorageBrewingAndRefusals() {
        run("tp -9.5 64 -9.5", "give eternal_defense:drink_station", "use -12 64 -10", "useblock -12 64 -10",
                "give minecraft:potion{Potion:\"minecraft:night_vision\"}");
        run("shift " + menuSlot(DrinkStationMenu.PLAYER_START, "minecraft:potion"));
        assertTrue(has(c.s.screen(), "gui.eternal_defense.drinks.storage_count 1"), c.s.screen().toString());
        // The button takes the stored potion back out, so the count falls from 1 to 0.
        run("button " + (DrinkStationMenu.STORE + 1));
        assertTrue(has(c.s.screen(), "gui.eternal_defense.drinks.storage_count 0"), c.s.screen().toString());
        assertTrue(slotOf("minecraft:potion") >= 0, "taken back out");
        run("shift " + menuSlot(DrinkStationMenu.PLAYER_START, "minecraft:potion"),
                "give minecraft:blaze_powder", "give minecraft:redstone", "give minecraft:potion{Potion:\"minecraft:swiftness\"}");
        // Blaze powder and redstone go in by shift; the swiftness potion goes into slot 0; 401
        // ticks is one past the 400-tick brew.
        run("shift " + menuSlot(DrinkStationMenu.PLAYER_START, "minecraft:blaze_powder"),
                "shift " + menuSlot(DrinkStationMenu.PLAYER_START, "minecraft:redstone"),
                "slot " + menuSlot(DrinkStationMenu.PLAYER_START, "minecraft:potion"), "slot 0", "tick 401");
        // Two: the night vision potion put back in, plus the brewed bottle.
        assertTrue(has(c.s.screen(), "gui.eternal_defense.drinks.storage_count 2"), "brewed into storage: " + c.s.screen());
        assertTrue(has(run("button " + (DrinkStationMenu.EFFECT + 1)), "not taken"), "Mk I mixes nothing");
        assertTrue(has(run("button " + DrinkStationMenu.UPGRADE), "not taken"), "no ardent energy to pay");
        assertTrue(has(run("block -12 64 -10"), ": eternal_defense:drink_station with"));
    }

    /**
     * Places a drink station at x 64 z in the base zone, upgrades it to Mk II, makes a latte of the potion's effect
     * (the catalogue's {@code effect}th: fire resistance, night vision, speed) and drinks it; answers what the drinking printed.
     */
    private List<String> drinkLatte(int x, int z, String potion, int effect) {
        // The player stands two blocks east of the station, on a block's centre.
        run("tp " + (x + 2.5) + " 64 " + (z + 0.5), "give eternal_defense:drink_station", "use " + x + " 64 " + z,
                "give eternal_defense:ardent_energy 16", "useblock " + x + " 64 " + z, "button " + DrinkStationMenu.UPGRADE,
                "give minecraft:potion{Potion:\"minecraft:" + potion + "\"}", "give eternal_defense:paper_cup",
                "button " + DrinkStationMenu.MODE_LATTE, "button " + (DrinkStationMenu.EFFECT + effect),
                "button " + DrinkStationMenu.GATHER, "button " + DrinkStationMenu.BREW,
                "shift " + DrinkStationMenu.SLOT_OUT, "close");
        run("select " + slotOf("eternal_defense:latte"), "use");
        // Forty ticks let the drinking finish.
        return run("tick 40");
    }

    /** At Mk II in latte mode a cup makes a latte of the ordered effect; drinking it serves the effect. */
    @Test
    void latteIsMadeAndDrunk() {
        // Effect index 2 is speed in the catalogue.
        List<String> out = drinkLatte(-28, 0, "swiftness", 2);
        assertTrue(has(out, "[chat] gui.eternal_defense.drinks.served gui.eternal_defense.drink.name.latte effect.minecraft.speed 10"),
                out.toString());
        // Drinking used the latte up.
        assertEquals(-1, slotOf("eternal_defense:latte"));
    }

    /**
     * A longer effect another mod gives over the latte's endless one at home stays out (the endless one lasts
     * longer), but the drink remembers it: away from home the drink turns timed and gives it back, and it outlasts
     * the drink.
     */
    @Test
    void effectOverDrinkIsGivenBack() {
        drinkLatte(-28, 20, "swiftness", 2);
        // The endless effect holds a duration of -1 and is kept over the timed one.
        assertTrue(has(run("effect give minecraft:speed 30000 0"), "effects: minecraft:speed x 1, Duration: -1"), "the endless one stays");
        List<String> out = run("tp 300 64 300", "tick 12100", "effect");
        assertTrue(has(out, "effects: minecraft:speed x 1, Duration: 17"), "given back, 12100 ticks on: " + out);
        run("effect clear minecraft:speed");
    }

    /**
     * The latte's endless effect at home, taken away twice within half a minute by another mod, is put back the
     * first time; the second time the player is told, and at home it gets a 20-minute timer instead.
     */
    @Test
    void endlessEffectTakenAwayTurnsTimed() {
        drinkLatte(-28, -10, "fire_resistance", 0);
        // The first clear is undone within ten ticks.
        assertTrue(has(run("effect clear minecraft:fire_resistance", "tick 10", "effect"), "minecraft:fire_resistance x 1, Duration: -1"));
        assertTrue(has(run("effect clear minecraft:fire_resistance"), "[chat] gui.eternal_defense.endless.fallback 20"));
        assertTrue(has(run("tick 10", "effect"), "minecraft:fire_resistance x 1, Duration: 2399"));
    }

    /** A station holding more than 256 bottles cannot be broken. */
    @Test
    void fullStationRefusesBreaking() {
        run("tp 0.5 64 26.5", "give eternal_defense:drink_station", "use 0 64 28", "useblock 0 64 28");
        // 257 bottles is one over the 256 the guard allows; the message gives both numbers.
        for (int i = 0; i < 257; i++) {
            run("give minecraft:potion{Potion:\"minecraft:swiftness\"}");
            run("shift " + menuSlot(DrinkStationMenu.PLAYER_START, "minecraft:potion"));
        }
        run("close");
        List<String> out = run("break 0 64 28");
        assertTrue(has(out, "[chat] gui.eternal_defense.drinks.guard 257 256"), out.toString());
        assertTrue(has(run("block 0 64 28"), "eternal_defense:drink_station"));
    }

    /**
     * MRE station: six slots of different foods, fuel and paper make an MRE of their nutrition (a second stack of a
     * food is refused and handed back); the MRE and a mess-hall sandwich feed what their tags hold.
     */
    @Test
    void mreAndSandwichFeed() {
        run("tp 24.5 64 0.5", "give eternal_defense:mre_maker", "use 26 64 0", "useblock 26 64 0");
        // Four foods, the fuel and the paper fill the six slots.
        for (String food : List.of("bread", "apple", "carrot", "baked_potato")) run("give minecraft:" + food);
        run("give eternal_defense:marines_fuel", "give minecraft:paper");
        for (String item : List.of("minecraft:bread", "minecraft:apple", "minecraft:carrot", "minecraft:baked_potato",
                "eternal_defense:marines_fuel", "minecraft:paper")) run("shift " + menuSlot(MreStation.SLOTS, item));
        List<String> made = run("button " + MreStation.StationMenu.MAKE);
        // The MRE holds 17 nutrition and 18 saturation.
        assertTrue(has(made, "[chat] gui.eternal_defense.mre.made 17 18"), made.toString());
        run("shift " + MreStation.OUTPUT, "close", "hunger 2");
        run("select " + slotOf("eternal_defense:mre"), "use", "tick 40");
        // Food 2 plus 17 gives 19.
        assertTrue(has(run("inv"), "food 19, saturation 18.0"));
        run("give eternal_defense:mess_hall_i", "use 26 64 5", "give minecraft:bread", "give minecraft:apple", "useblock 26 64 5");
        run("shift " + menuSlot(MessHallMenu.PLAYER_START, "minecraft:bread"),
                "shift " + menuSlot(MessHallMenu.PLAYER_START, "minecraft:apple"), "button " + MessHallMenu.COOK, "close", "hunger 5");
        run("select " + slotOf("eternal_defense:sandwich"), "use", "tick 40");
        // Food 5 plus 8 from the sandwich gives 13.
        assertTrue(has(run("inv"), "food 13, saturation 9.6"));
    }

    /** The mess hall's screen marks the order: two toggled effects, then stew mode at Mk III; one filled pantry slot is too few for them. */
    @Test
    void messHallScreenShowsOrder() {
        // 48 ardent energy cover both upgrades to Mk III.
        run("tp 0.5 64 -25.5", "give eternal_defense:mess_hall_i", "use 0 64 -28", "give eternal_defense:ardent_energy 48",
                "useblock 0 64 -28", "button " + MessHallMenu.UPGRADE, "button " + MessHallMenu.UPGRADE,
                "button " + MessHallMenu.EFFECT, "button " + (MessHallMenu.EFFECT + 1));
        String both = "gui.eternal_defense.meal.effect.hearty enchantment.level.1 \u00b7 gui.eternal_defense.meal.effect.mending";
        assertTrue(has(c.s.screen(), "gui.eternal_defense.meal.mode.normal \u00b7 " + both), c.s.screen().toString());
        run("button " + MessHallMenu.MODE_STEW);
        assertTrue(has(c.s.screen(), "gui.eternal_defense.meal.mode.stew \u00b7 " + both), c.s.screen().toString());
        run("give minecraft:bread");
        run("shift " + menuSlot(MessHallMenu.PLAYER_START, "minecraft:bread"), "button " + MessHallMenu.COOK);
        // A single filled pantry slot is too few for this order.
        assertTrue(has(c.s.screen(), "gui.eternal_defense.meal.refused.pantry"), c.s.screen().toString());
        run("close");
    }

    /** The mess hall's screen tells why it refused: stew mode at Mk I, and a stew at Mk III with no linked cook pot. */
    @Test
    void messHallScreenShowsRefusals() {
        // Stew mode is refused at Mk I.
        run("tp -25.5 64 -19.5", "give eternal_defense:mess_hall_i", "use -28 64 -20", "useblock -28 64 -20", "button " + MessHallMenu.MODE_STEW);
        assertTrue(has(c.s.screen(), "gui.eternal_defense.meal.refused.mode"), c.s.screen().toString());
        run("give eternal_defense:ardent_energy 48", "button " + MessHallMenu.UPGRADE, "button " + MessHallMenu.UPGRADE,
                "button " + MessHallMenu.MODE_STEW, "give minecraft:bread");
        run("shift " + menuSlot(MessHallMenu.PLAYER_START, "minecraft:bread"), "button " + MessHallMenu.COOK);
        // A stew at Mk III needs a linked cook pot, and none is placed here.
        assertTrue(has(c.s.screen(), "gui.eternal_defense.meal.refused.pots"), c.s.screen().toString());
        run("close");
    }

    /** The MRE station refuses a repeated food and a box without fuel; take-back returns what is in it. */
    @Test
    void mreStationRefusals() {
        run("tp 24.5 64 -19.5", "give eternal_defense:mre_maker", "use 26 64 -20", "useblock 26 64 -20",
                "give minecraft:cooked_beef", "give minecraft:cooked_chicken");
        run("shift " + menuSlot(MreStation.SLOTS, "minecraft:cooked_beef"), "give minecraft:cooked_beef");
        // A second beef picked up and put into another food slot stays on the cursor.
        run("slot " + menuSlot(MreStation.SLOTS, "minecraft:cooked_beef"));
        assertTrue(has(run("slot 1"), "carried 1 minecraft:cooked_beef"), "one of each food");
        run("slot " + menuSlot(MreStation.SLOTS, "minecraft:cooked_chicken"), "slot 1");
        // Beef and chicken are in, but no fuel.
        assertTrue(has(run("button " + MreStation.StationMenu.MAKE), "[chat] gui.eternal_defense.mre.problem.no_fuel 20"));
        // Take-back hands both foods back.
        assertTrue(has(run("button " + MreStation.StationMenu.TAKE_BACK), "[chat] gui.eternal_defense.mre.taken_back 2"));
    }
}
