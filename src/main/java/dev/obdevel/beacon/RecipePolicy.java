package dev.obdevel.beacon;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * What the recipe rules take away and cut down: the native gun stations whose recipes are
 * stripped (guns come from the Weapon Platform) and the price of gun conversions.
 */
final class RecipePolicy {
    /** Static helpers only; not instantiated. */
    private RecipePolicy() {
    }

    /** TaCZ's own crafting stations; ids of absent items are ignored by the caller. */
    static final List<String> NATIVE_STATIONS = List.of(
            "tacz:gun_smith_table",
            "tacz:workbench_a",
            "tacz:workbench_b",
            "tacz:workbench_c");

    /** The item ids of the native stations whose recipes are removed. */
    static List<String> nativeStations() {
        // The list is built with List.of, so it cannot be changed; every caller gets this same
        // immutable instance.
        return NATIVE_STATIONS;
    }

    /**
     * Halves a gun conversion's price. A conversion is a gun smith recipe that takes a gun (a
     * material row carrying a {@code GunId}); the gun already paid for its parts, so every other
     * row costs half, rounded up and never below 1. For example, rows of 5 iron and 1 receiver
     * become 3 iron and 1 receiver. Returns the text unchanged when it is not a conversion or no
     * count drops.
     */
    static String balanceConversion(String recipe) {
        // A cheap text test first: most recipes name no gun at all and are not parsed.
        if (!recipe.contains("GunId")) {
            return recipe;
        }
        // Text that names a GunId but is not a JSON object throws here rather than returning the
        // recipe unchanged.
        JsonObject root = JsonParser.parseString(recipe).getAsJsonObject();
        if (!root.has("materials") || !root.get("materials").isJsonArray()) {
            return recipe;
        }
        JsonArray materials = root.getAsJsonArray("materials");
        // The first pass only decides whether any row is a gun. Counts are touched only after the
        // whole array is seen, so a gun row listed after plain rows still halves them.
        boolean conversion = false;
        for (JsonElement row : materials) {
            conversion |= gun(row);
        }
        if (!conversion) {
            // GunId only in the result: a gun made from plain materials.
            return recipe;
        }
        boolean changed = false;
        for (JsonElement row : materials) {
            if (gun(row) || !row.isJsonObject()) {
                continue;
            }
            JsonObject material = row.getAsJsonObject();
            // A row without a count is one item, as TaCZ reads it; one stays one.
            int count = material.has("count") ? material.get("count").getAsInt() : 1;
            // Adding one before halving rounds up: 5 becomes 3, 4 becomes 2, 1 stays 1. A count of
            // 0 or below becomes 1, and that counts as a change.
            int half = Math.max(1, (count + 1) / 2);
            if (half != count) {
                material.addProperty("count", half);
                changed = true;
            }
        }
        // Re-serialising rewrites the whole text, so a recipe whose counts all stay put keeps its
        // original text exactly.
        return changed ? root.toString() : recipe;
    }

    /** Whether a material row is a gun: its ingredient carries a GunId. */
    private static boolean gun(JsonElement row) {
        // This is a text match over the whole row, so a GunId anywhere in it, at any depth, marks
        // the row as a gun.
        return row.toString().contains("GunId");
    }
}
