/*
 * Rewrites datapack recipe JSON while recipes load, and later removes built recipes whose results
 * are station or armor items. For each JSON object recipe, apply runs up to three passes in a
 * fixed order: factory gating for gun smith recipes, then UniversalWood.rewrite for every recipe,
 * then RecipePolicy.balanceConversion for gun smith recipes. factory picks an age from 1 to 5
 * through age, which loads two bundled age tables on first use and keeps them in static fields.
 * The Events listener runs remove at server start and on datapack sync, and remove hands the
 * manager a recipe list without the filtered results.
 */
package dev.obdevel.beacon;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class RecipeRules {
    private RecipeRules() {
    }

    /**
     * Recipe type that selects the gating and conversion passes in apply; it must match exactly.
     */
    static final String GUN_SMITH = "tacz:gun_smith_table_crafting";

    /**
     * Namespace prefix put in front of the gate material ids that factory builds.
     */
    private static final String PART = "eternal_defense:";
    /**
     * Searched with find, so a match anywhere in an ammo result id counts, and that recipe also
     * costs two hardened alloy.
     */
    private static final Pattern HEAVY = Pattern.compile("rocket|40mm|grenade|missile|rpg");
    /**
     * Matched against the JSON text of a material's item element during the early-age swap, so a
     * hit anywhere in that text counts.
     */
    private static final Pattern MODERN = Pattern.compile("nether|blaze|ender|brass|precision_mechanism|hardened|exotic");
    /**
     * Extra result ids whose recipes remove deletes, alongside the native station ids and the
     * managed armor ids; an id missing from the item registry is skipped.
     */
    static final List<String> STATIONS = List.of(
            "tacz_turrets:turret",
            "omegarecon:armory",
            "omegarecon:armory_block",
            "caps_awim_tactical_gear_rework:crafttable",
            "caps_awim_tactical_gear_rework:craft_table");

    /**
     * Null until the first call to age fills both maps, and never reset after that; both hold
     * immutable copies.
     */
    private static Map<String, Integer> weaponAges;
    private static Map<String, Integer> componentAges;

    /**
     * Changes the map in place through entry.setValue, so the map's entries must support setValue;
     * the counters only feed the closing log line.
     */
    public static void apply(Map<ResourceLocation, JsonElement> objects) {
        int factory = 0;
        int universalWood = 0;
        int conversions = 0;
        for (var entry : objects.entrySet()) {
            // Entries that are not objects pass through untouched.
            if (!entry.getValue().isJsonObject()) {
                continue;
            }
            JsonObject recipe = entry.getValue().getAsJsonObject();
            // A type that is missing or not a primitive skips both gun smith passes, but the
            // universal wood pass still runs.
            boolean gunSmith = recipe.has("type")
                    && recipe.get("type").isJsonPrimitive()
                    && GUN_SMITH.equals(recipe.get("type").getAsString());
            // All three passes share one try, so a failure in any of them skips setValue and the
            // entry is not reassigned to results from earlier passes.
            try {
                if (gunSmith) {
                    // factory returns a new object or null; null keeps the current recipe and is
                    // not counted.
                    JsonObject gated = factory(recipe);
                    if (gated != null) {
                        recipe = gated;
                        factory++;
                    }
                }

                // Only the boolean result is used, for the count, so any change rewrite makes must
                // happen on the object itself.
                if (UniversalWood.rewrite(recipe)) {
                    universalWood++;
                }

                if (gunSmith) {
                    // The conversion pass works on text: the recipe is serialised and balanced,
                    // and it is reparsed only when the string changed.
                    String before = recipe.toString();
                    String after = RecipePolicy.balanceConversion(before);
                    if (!after.equals(before)) {
                        recipe = JsonParser.parseString(after).getAsJsonObject();
                        conversions++;
                    }
                }
            } catch (RuntimeException error) {
                // Only the exception's toString is logged, with no stack trace, and the loop goes
                // on to the next recipe.
                LogUtils.getLogger().warn("Recipe {} left unchanged: {}", entry.getKey(), error.toString());
                continue;
            }
            entry.setValue(recipe);
        }
        LogUtils.getLogger().info(
                "[Eternal Defense] Factory gates on {} gun smith recipes, universal wood on {}, conversions reduced in {}.",
                factory, universalWood, conversions);
    }

    /**
     * A recipe is dropped when its result, built with the built-in registry access, is a non-empty
     * stack of one of the collected items; if building the result throws, the result counts as
     * empty and the recipe is kept.
     */
    public static void remove(RecipeManager manager) {
        // A set, so an id listed by more than one source counts once.
        Set<Item> items = new HashSet<>();
        for (String id : RecipePolicy.nativeStations()) {
            item(id).ifPresent(items::add);
        }
        for (String id : ArmorPlatform.managedItems()) {
            item(id).ifPresent(items::add);
        }
        for (String id : STATIONS) {
            item(id).ifPresent(items::add);
        }

        List<Recipe<?>> kept = new ArrayList<>();
        int removed = 0;
        for (Recipe<?> recipe : manager.m_44051_()) {
            ItemStack result;
            try {
                result = recipe.m_8043_(RegistryAccess.f_243945_);
            } catch (RuntimeException error) {
                result = ItemStack.f_41583_;
            }
            if (result != null && !result.m_41619_() && items.contains(result.m_41720_())) {
                removed++;
            } else {
                kept.add(recipe);
            }
        }
        // When nothing matched, the manager is not rebuilt, so a later call finds nothing to do
        // until a reload brings the recipes back.
        if (removed == 0) {
            return;
        }
        manager.m_44024_(kept);
        LogUtils.getLogger().info("[Eternal Defense] Removed {} native station and armor recipes.", removed);
    }

    /**
     * Listener instance for the event bus; both handlers pass the server's recipe manager to
     * remove.
     */
    public static final class Events {
        @SubscribeEvent
        public void starting(ServerStartingEvent event) {
            remove(event.getServer().m_129894_());
        }

        @SubscribeEvent
        public void reloaded(OnDatapackSyncEvent event) {
            // A null player means the sync goes to the whole player list, as after a reload, so
            // removal runs once per sync rather than once per joining player.
            if (event.getPlayer() == null) {
                remove(event.getPlayerList().m_7873_().m_129894_());
            }
        }
    }

    /**
     * An id that fails to parse gives empty instead of throwing, and an unregistered id gives
     * empty from the registry lookup.
     */
    private static Optional<Item> item(String text) {
        ResourceLocation id = ResourceLocation.m_135820_(text);
        return id == null ? Optional.empty() : BuiltInRegistries.f_257033_.m_6612_(id);
    }

    /** Adds the factory gate materials to a gun smith recipe. Returns null when the recipe is not gated. */
    static JsonObject factory(JsonObject recipe) {
        // Without an object result and a materials entry, there is nothing to gate.
        if (!recipe.has("result") || !recipe.has("materials") || !recipe.get("result").isJsonObject()) {
            return null;
        }
        JsonObject result = recipe.getAsJsonObject("result");
        String resultId = string(result, "id");
        // Exempt from gating: every create_armorer result and this one listed id.
        if (resultId.startsWith("create_armorer:") || resultId.equals("lrl:db_long_super")) {
            return null;
        }
        // Clamped to 1..5, so an override of 7 becomes 5 and one of -2 becomes 1.
        int age = Math.max(1, Math.min(5, age(string(result, "type"), resultId)));
        // Scale the authored grades with the age before any custom materials
        // are appended.
        recipe = JsonParser.parseString(HistoricalGuns.normalize(recipe.toString(), age)).getAsJsonObject();
        // Read again because the recipe was reparsed into a new object, and the old result
        // reference no longer belongs to it.
        result = recipe.getAsJsonObject("result");
        // The branch is chosen from the normalized result, not from the type read for age.
        String type = string(result, "type");
        JsonArray materials = recipe.getAsJsonArray("materials");
        switch (type) {
            // Gun: one receiver row picked by age, with count 2 only at age 2; for example, age 2
            // adds two pressed receivers and age 3 adds one hardened receiver.
            case "gun" -> materials.add(row(PART + receiver(age), age == 2 ? 2 : 1));
            case "ammo" -> {
                // Ammo: rows whose item text mentions gunpowder or copper ingots are dropped, then
                // casing and propellant rows sized by AmmoInputs from the output count are added.
                JsonArray kept = new JsonArray();
                for (JsonElement material : materials) {
                    String item = itemText(material);
                    if (!item.contains("gunpowder") && !item.contains("ingots/copper")) {
                        kept.add(material);
                    }
                }
                // A missing count means 1, and a count of zero or below is raised to 1 before the
                // inputs are sized.
                int count = Math.max(1, result.has("count") ? result.get("count").getAsInt() : 1);
                kept.add(row(PART + "cartridge_case", AmmoInputs.casings(count, resultId)));
                kept.add(row(PART + "propellant", AmmoInputs.propellant(count, resultId)));
                if (HEAVY.matcher(resultId).find()) {
                    kept.add(row(PART + "hardened_alloy", 2));
                }
                materials = kept;
                // The filtered array is a new object, so it must be stored back under materials;
                // the gun and attachment branches append to the existing array instead.
                recipe.add("materials", materials);
            }
            case "attachment" -> materials.add(row("create:iron_sheet", 2));
            default -> {
                // Other result types are not gated.
                return null;
            }
        }

        // Early ages swap modern materials for iron sheets of the same count.
        if (age <= 2) {
            // Row order is kept. Because the heavy-ammo hardened_alloy row matches MODERN, at age
            // 1 or 2 it becomes two iron sheets; a matching row with no count becomes one sheet.
            JsonArray early = new JsonArray();
            for (JsonElement material : materials) {
                // A row that is not an object throws here; when called from apply, that leaves the
                // recipe unchanged.
                JsonObject row = material.getAsJsonObject();
                if (MODERN.matcher(itemText(material)).find()) {
                    early.add(row("create:iron_sheet", Math.max(1, row.has("count") ? row.get("count").getAsInt() : 1)));
                } else {
                    early.add(row);
                }
            }
            recipe.add("materials", early);
        }
        return recipe;
    }

    /**
     * Lookup order: a CraftBalance override wins, then the component table keyed by type + "|" +
     * id, then the weapon table keyed by id alone, then 5. A stored 0 counts as missing.
     */
    static int age(String type, String id) {
        Integer pinned = CraftBalance.override(id);
        if (pinned != null) {
            return pinned;
        }
        // The two tables are loaded together the first time any age is needed.
        if (weaponAges == null) {
            weaponAges = load("weapon_ages.json");
            componentAges = load("component_ages.json");
        }
        int componentAge = componentAges.getOrDefault(type + "|" + id, 0);
        if (componentAge != 0) {
            return componentAge;
        }
        int weaponAge = weaponAges.getOrDefault(id, 0);
        // Unlisted ids fall back to the last age.
        return weaponAge != 0 ? weaponAge : 5;
    }

    /**
     * Reads a flat JSON object from the classpath under /data/eternal_defense/ and maps each key
     * to its int value. A missing resource, a root that is not an object, or a value that cannot
     * be read as an int is rethrown as IllegalStateException naming the file.
     */
    private static Map<String, Integer> load(String name) {
        try (InputStream stream = RecipeRules.class.getResourceAsStream("/data/eternal_defense/" + name)) {
            JsonObject root = JsonParser.parseReader(new java.io.InputStreamReader(Objects.requireNonNull(stream), StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, Integer> ages = new HashMap<>();
            root.entrySet().forEach(entry -> ages.put(entry.getKey(), entry.getValue().getAsInt()));
            return Map.copyOf(ages);
        } catch (Exception error) {
            throw new IllegalStateException("Cannot load " + name, error);
        }
    }

    /**
     * Ages 1 and 2 give pressed, 3 and 4 give hardened, and 5 gives exotic.
     */
    private static String receiver(int age) {
        if (age <= 2) {
            return "pressed_receiver";
        }
        return age <= 4 ? "hardened_receiver" : "exotic_receiver";
    }

    /**
     * Returns the JSON text of the item element, not a bare id, so a string keeps its quotes and
     * an object is included whole; callers only do substring tests on it. Anything else gives an
     * empty string, which contains none of the searched words.
     */
    private static String itemText(JsonElement material) {
        return material.isJsonObject() && material.getAsJsonObject().has("item")
                ? material.getAsJsonObject().get("item").toString()
                : "";
    }

    /**
     * A missing or non-primitive value reads as empty, so the id and type checks do not throw on a
     * malformed result.
     */
    private static String string(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString() : "";
    }

    /**
     * The item id is wrapped in its own object, with the count set beside it on the row.
     */
    private static JsonObject row(String item, int count) {
        JsonObject ingredient = new JsonObject();
        ingredient.addProperty("item", item);
        JsonObject row = new JsonObject();
        row.add("item", ingredient);
        row.addProperty("count", count);
        return row;
    }
}
