/*
 * Checks the recipe rewrites as pure JSON-to-JSON steps, with no server running, plus the bundled
 * data files they read. The helpers build gun smith table recipes as text, and counts reads the
 * material counts back so each case compares one int array. The single steps are tested first:
 * conversion halving, pricing by Age and universal wood. RecipeRules.apply then runs them together
 * over a map of loaded recipes in a fixed order, and the Age lookups come from CraftBalance's
 * override and settings files.
 */
package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

/** Recipe rewrites on JSON (conversion price, pricing by Age, universal wood) and the bundled data files. */
class RecipeDataTest {

    /** A gun smith recipe making {@code id} of {@code type} from the given rows. */
    private static String gunSmith(String type, String id, String... rows) {
        // Rows are joined as given with no escaping, so each must already be a valid JSON object
        // fragment.
        return "{\"type\":\"tacz:gun_smith_table_crafting\",\"materials\":[" + String.join(",", rows)
                + "],\"result\":{\"type\":\"" + type + "\",\"id\":\"" + id + "\"}}";
    }

    /** A material row of {@code count} of {@code item}. */
    private static String row(String item, int count) {
        // The item sits one object deeper than the count, matching the nesting that counts reads
        // back.
        return "{\"item\":{\"item\":\"" + item + "\"},\"count\":" + count + "}";
    }

    /** A gun row, as a conversion takes it. */
    private static final String GUN_ROW = "{\"item\":{\"item\":\"tacz:modern_kinetic_gun\",\"nbt\":{\"GunId\":\"tacz:ak47\"}}}";

    /** The counts of the recipe's material rows, in order. */
    private static int[] counts(JsonObject recipe) {
        JsonArray m = recipe.getAsJsonArray("materials");
        int[] out = new int[m.size()];
        for (int i = 0; i < out.length; i++) {
            JsonObject r = m.get(i).getAsJsonObject();
            // A row with no count reads as 1, so GUN_ROW, which has none, counts as 1.
            out[i] = r.has("count") ? r.get("count").getAsInt() : 1;
        }
        return out;
    }

    /** The text as a JSON object. */
    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /** A conversion pays half of every non-gun row, rounded up; recipes that take no gun come back as they were. */
    @Test
    void conversionPrice() {
        String conversion = gunSmith("gun", "tacz:ak47", GUN_ROW, row("minecraft:iron_ingot", 5), row("x:receiver", 1));
        // GUN_ROW keeps its 1, iron 5 halves to 2.5 and rounds up to 3, and the receiver's 1 stays
        // 1 because it rounds back up.
        assertArrayEquals(new int[] {1, 3, 1}, counts(json(RecipePolicy.balanceConversion(conversion))));
        String plain = gunSmith("gun", "tacz:ak47", row("minecraft:iron_ingot", 5));
        // assertSame checks that the same String instance comes back, not just equal text, when
        // nothing is rewritten.
        assertSame(plain, RecipePolicy.balanceConversion(plain));
        String gunInResult = "{\"materials\":[" + row("minecraft:iron_ingot", 5) + "],\"result\":{\"nbt\":{\"GunId\":\"a\"}}}";
        // Gun NBT only in the result, not in a material row, does not make the recipe a
        // conversion.
        assertSame(gunInResult, RecipePolicy.balanceConversion(gunInResult));
        String ones = gunSmith("gun", "tacz:ak47", GUN_ROW, "{\"item\":{\"item\":\"a:b\"}}", row("a:c", 1));
        // Both non-gun rows are already 1, one of them implicitly, so halving changes nothing and
        // the input instance is returned.
        assertSame(ones, RecipePolicy.balanceConversion(ones), "nothing drops below one");
        assertTrue(RecipePolicy.nativeStations().contains("tacz:gun_smith_table"));
    }

    /** A gun's own rows add up to its Age's budget; TaCZ rows keep their count; other results and Ages out of range are handled. */
    @Test
    void pricingByAge() {
        String gun = gunSmith("gun", "x", row("minecraft:iron_ingot", 20), row("minecraft:gold_ingot", 10));
        // Age 1's budget is 12, and the 20:10 ratio is kept as 8 + 4.
        assertArrayEquals(new int[] {8, 4}, counts(json(HistoricalGuns.normalize(gun, 1))));
        assertArrayEquals(new int[] {8, 4}, counts(json(HistoricalGuns.normalize(gun, 0))), "Age 0 prices as Age 1");
        // Age 5's budget is 40, split 2:1 as 27 + 13.
        assertArrayEquals(new int[] {27, 13}, counts(json(HistoricalGuns.normalize(gun, 9))), "Age 9 prices as Age 5");
        String withAmmo = gunSmith("gun", "x", row("minecraft:iron_ingot", 3),
                "{\"item\":{\"item\":\"tacz:ammo\",\"nbt\":{\"AmmoId\":\"tacz:9mm\"}},\"count\":50}");
        // The whole budget of 12 goes to the one non-TaCZ row, while the ammo row keeps its 50.
        assertArrayEquals(new int[] {12, 50}, counts(json(HistoricalGuns.normalize(withAmmo, 1))));
        String ammo = gunSmith("ammo", "tacz:9mm", row("minecraft:iron_ingot", 20));
        // Only gun results are priced, so an ammo recipe comes back as the same instance.
        assertSame(ammo, HistoricalGuns.normalize(ammo, 1));
    }

    /** Single-kind wood becomes its tag; results, typed or NBT ingredients and wood-kind results stay. */
    @Test
    void universalWood() {
        // The key mixes plank, log-tag, stripped-log and slab wood, one wood item carrying NBT,
        // and one non-wood item.
        JsonObject chest = json("{\"key\":{\"#\":{\"item\":\"minecraft:spruce_planks\"},\"L\":{\"tag\":\"minecraft:oak_logs\"},"
                + "\"S\":{\"item\":\"minecraft:stripped_dark_oak_log\"},\"B\":{\"item\":\"minecraft:bamboo_slab\"},"
                + "\"N\":{\"item\":\"minecraft:oak_planks\",\"nbt\":\"{}\"},\"I\":{\"item\":\"minecraft:iron_ingot\"}},"
                + "\"result\":{\"item\":\"minecraft:chest\"}}");
        assertTrue(UniversalWood.rewrite(chest));
        JsonObject key = chest.getAsJsonObject("key");
        // Comparing the whole entry shows that the item field is replaced by the tag, not kept
        // beside it.
        assertEquals("{\"tag\":\"minecraft:planks\"}", key.get("#").toString());
        assertEquals("minecraft:logs", key.getAsJsonObject("L").get("tag").getAsString());
        assertEquals("minecraft:logs", key.getAsJsonObject("S").get("tag").getAsString());
        assertEquals("minecraft:wooden_slabs", key.getAsJsonObject("B").get("tag").getAsString());
        assertEquals("minecraft:oak_planks", key.getAsJsonObject("N").get("item").getAsString());
        assertEquals("minecraft:iron_ingot", key.getAsJsonObject("I").get("item").getAsString());
        assertEquals("minecraft:chest", chest.getAsJsonObject("result").get("item").getAsString());
        JsonObject stairs = json("{\"key\":{\"#\":{\"item\":\"minecraft:oak_planks\"}},\"result\":{\"item\":\"minecraft:oak_stairs\"}}");
        String before = stairs.toString();
        // The result is itself a wood-kind item, so rewrite reports false and the toString
        // comparison shows the object untouched.
        assertFalse(UniversalWood.rewrite(stairs), "a thing of one wood kind keeps its wood");
        assertEquals(before, stairs.toString());
        assertFalse(UniversalWood.rewrite(json("{\"ingredients\":[{\"item\":\"minecraft:bamboo_log\"}],\"result\":{\"item\":\"a:b\"}}")));
    }

    /** Loaded recipes pass the factory gate by Age, then universal wood, then the conversion price, in that order. */
    @Test
    void rewriteByAgeInOrder() {
        // The map's values are read back after apply, so the rewritten entries are the ones left
        // in the map.
        Map<ResourceLocation, JsonElement> recipes = new LinkedHashMap<>();
        ResourceLocation musket = new ResourceLocation("t", "m1911");
        ResourceLocation modern = new ResourceLocation("t", "m107");
        ResourceLocation conversion = new ResourceLocation("t", "ak47");
        ResourceLocation broken = new ResourceLocation("t", "broken");
        recipes.put(musket, json(gunSmith("gun", "tacz:m1911", row("minecraft:iron_ingot", 20), row("minecraft:blaze_rod", 10))));
        recipes.put(modern, json(gunSmith("gun", "tacz:m107", row("minecraft:iron_ingot", 20), row("minecraft:gold_ingot", 10))));
        recipes.put(conversion, json(gunSmith("gun", "tacz:ak47", GUN_ROW, row("minecraft:iron_ingot", 5))));
        // A material that is a number rather than an object makes this recipe fail, which must not
        // stop the other entries.
        recipes.put(broken, json("{\"type\":\"tacz:gun_smith_table_crafting\",\"materials\":[1],\"result\":{\"type\":\"gun\",\"id\":\"tacz:m1911\"}}"));
        RecipeRules.apply(recipes);

        JsonObject m1911 = recipes.get(musket).getAsJsonObject();
        // tacz:m1911 is an Age 1 gun: budget 12 as 8 + 4, then one pressed receiver added.
        assertArrayEquals(new int[] {8, 4, 1}, counts(m1911), "Age 1: budget 12, plus a receiver");
        String items = m1911.getAsJsonArray("materials").toString();
        assertTrue(items.contains("eternal_defense:pressed_receiver"), items);
        assertFalse(items.contains("blaze_rod"), "Age 1 swaps modern materials for iron sheets: " + items);
        String m107 = recipes.get(modern).toString();
        // tacz:m107 falls to Age 5: budget 40 as 27 + 13, plus an exotic receiver.
        assertArrayEquals(new int[] {27, 13, 1}, counts(recipes.get(modern).getAsJsonObject()));
        assertTrue(m107.contains("eternal_defense:exotic_receiver"), m107);
        // Pricing runs before halving: Age 2 turns the 5 iron into 18 iron and 2 receivers, then
        // conversion halves them to 9 and 1, with the gun row at 1.
        assertArrayEquals(new int[] {1, 9, 1}, counts(recipes.get(conversion).getAsJsonObject()),
                "Age 2: 18 iron and 2 receivers, then halved as a conversion");
        assertEquals("[1]", recipes.get(broken).getAsJsonObject().get("materials").toString(), "a failing recipe stays as it was");
    }

    /** The bundled data files carry the keys the loaders require; Ages come from overrides, then components, then weapons, else 5. */
    @Test
    void dataFilesLoad() {
        CraftBalance.Settings s = CraftBalance.settings();
        // outlierFrom above 1 and positive step, unit cap and peer minimum are the ranges the
        // balance loader depends on.
        assertTrue(s.outlierFrom() > 1 && s.step() > 0 && s.maxUnits() > 0 && s.minPeers() > 0);
        for (int age = 1; age <= 5; age++) {
            assertNotNull(s.material().get(age), "rare material of Age " + age);
            assertTrue(s.perUnit().getOrDefault(age, 0) > 0, "per unit of Age " + age);
            // Each Age's rare material must also appear in the rare set.
            assertTrue(s.rare().contains(s.material().get(age)));
        }
        ArmorBalance.Settings a = ArmorBalance.settings();
        // The armor multiplier range must contain 1.
        assertTrue(a.hit() > 0 && a.min() <= 1 && a.max() >= 1);
        Map<String, Integer> overrides = CraftBalance.overrides();
        assertFalse(overrides.containsKey("_note"), "notes are skipped");
        assertTrue(overrides.values().stream().allMatch(v -> v >= 1 && v <= 5));
        // With a null first argument and an unknown kind, the override is still found by id.
        assertEquals(2, CraftBalance.override(null, "nope", "tacz:ak47"));
        assertEquals(3, RecipeRules.age("ammo", "tacz:9mm"));
        assertEquals(4, RecipeRules.age("attachment", "tacz:scope_acog_ta31"));
        // An id found in no file takes the default Age 5.
        assertEquals(5, RecipeRules.age("gun", "tacz:unknown_gun"));
        assertEquals(1, RecipeRules.age("gun", "tacz:springfield1873"));
    }
}
