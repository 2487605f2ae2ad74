package dev.obdevel.beacon;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Historical pricing for gun smith guns: whoever authored a gun pack, a gun's own materials are
 * scaled to what its Age spends on a gun, so a musket-era gun costs less than a modern rifle.
 */
final class HistoricalGuns {
    /** Static helpers only; not instantiated. */
    private HistoricalGuns() {
    }

    /** Items a gun's authored materials add up to, by Age 1 to 5 (index 0 unused). */
    static final int[] BUDGET = {0, 12, 18, 24, 32, 40};

    /**
     * Scales the material counts of a gun recipe so they add up to its Age's {@link #BUDGET},
     * each row in proportion to its authored count, rounded, never below 1. For example, rows of
     * 20 iron and 10 gold at Age 1 (budget 12) become 8 iron and 4 gold. Rows that carry a TaCZ
     * item (a gun, ammo or attachment being converted) keep their count and stay out of the sum.
     * Other result types, and recipes without materials, come back unchanged. Ages outside 1 to
     * 5 are clamped.
     */
    static String normalize(String recipe, int age) {
        // Malformed JSON, or a top level that is not an object, throws here rather than returning
        // the recipe unchanged.
        JsonObject root = JsonParser.parseString(recipe).getAsJsonObject();
        JsonObject result = root.has("result") && root.get("result").isJsonObject()
                ? root.getAsJsonObject("result") : null;
        if (result == null || !result.has("type") || !"gun".equals(result.get("type").getAsString())
                || !root.has("materials") || !root.get("materials").isJsonArray()) {
            return recipe;
        }
        int total = 0;
        for (JsonElement row : root.getAsJsonArray("materials")) {
            if (scaled(row)) {
                total += count(row.getAsJsonObject());
            }
        }
        // Zero when every row carries a TaCZ item or is not an object. Returning here also keeps
        // the scaling below from dividing by zero.
        if (total <= 0) {
            return recipe;
        }
        int budget = BUDGET[Math.max(1, Math.min(5, age))];
        for (JsonElement row : root.getAsJsonArray("materials")) {
            if (scaled(row)) {
                // Rounding and the floor of 1 mean the new counts need not add up to the budget.
                // Three rows of 1 at Age 5 (budget 40) become 13 each, 39 in all.
                JsonObject material = row.getAsJsonObject();
                // Math.round rounds halves up, e.g. 2.5 becomes 3.
                material.addProperty("count", Math.max(1, Math.round(count(material) * (float) budget / total)));
            }
        }
        // The recipe is written back from the parsed tree, so even rows left alone come back
        // reformatted.
        return root.toString();
    }

    /** Whether a row is scaled: an object row that carries no TaCZ item. */
    private static boolean scaled(JsonElement row) {
        // Matches the key names anywhere in the row's JSON text, keys and values alike.
        String text = row.toString();
        return row.isJsonObject() && !text.contains("GunId") && !text.contains("AmmoId")
                && !text.contains("AttachmentId");
    }

    /** A row's count; a row without one is one item, as TaCZ reads it. */
    private static int count(JsonObject row) {
        return row.has("count") ? row.get("count").getAsInt() : 1;
    }
}
