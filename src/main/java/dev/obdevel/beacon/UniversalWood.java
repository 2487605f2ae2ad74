package dev.obdevel.beacon;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Universal wood: a recipe that asks for one kind of wood (oak planks, spruce logs) takes any
 * kind, by swapping the item for the matching vanilla wood tag.
 */
final class UniversalWood {
    /** Static helpers only; not instantiated. */
    private UniversalWood() {
    }

    /** The vanilla wood kinds, as they open an item id's path. */
    private static final String KINDS = "oak|spruce|birch|jungle|acacia|dark_oak|mangrove|cherry|bamboo|crimson|warped";

    /**
     * Single-kind ids and the tag that holds every kind of the same shape. Bamboo has no logs, so
     * it only matches planks, slabs and stairs.
     */
    private static final Map<Pattern, String> TAGS = Map.of(
            Pattern.compile("minecraft:(" + KINDS + ")_planks"), "minecraft:planks",
            Pattern.compile("minecraft:(stripped_)?(oak|spruce|birch|jungle|acacia|dark_oak|mangrove|cherry|crimson|warped)"
                    + "_(log|wood|stem|hyphae)"), "minecraft:logs",
            Pattern.compile("minecraft:(oak|spruce|birch|jungle|acacia|dark_oak|mangrove|cherry)_logs"
                    + "|minecraft:(crimson|warped)_stems"), "minecraft:logs",
            Pattern.compile("minecraft:(" + KINDS + ")_slab"), "minecraft:wooden_slabs",
            Pattern.compile("minecraft:(" + KINDS + ")_stairs"), "minecraft:wooden_stairs");

    /** A wood kind named in a result, at the start of a path or after a separator. */
    private static final Pattern OWN_KIND = Pattern.compile("(^|[:/_\"])(" + KINDS + ")_");

    /**
     * Rewrites the recipe in place and tells whether anything changed. Recipes that make a thing
     * of one wood kind (oak stairs, a spruce boat) keep their wood, or every kind would make the
     * same result. Results are never rewritten.
     */
    static boolean rewrite(JsonObject recipe) {
        // The result is checked as JSON text, so an id such as "minecraft:oak_boat" or "oak_boat"
        // matches whether the result is a string, an object or an array.
        for (String key : new String[] {"result", "results"}) {
            if (recipe.has(key) && OWN_KIND.matcher(recipe.get(key).toString()).find()) {
                return false;
            }
        }
        return walk(recipe);
    }

    /** Rewrites every plain ingredient below this element; true when one changed. */
    private static boolean walk(JsonElement element) {
        boolean changed = false;
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                // The |= keeps walking after a change; a short-circuit || would stop rewriting the
                // remaining children.
                changed |= walk(child);
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            // The object itself is swapped before its children are walked. The new "tag" value is
            // a primitive, which walk ignores.
            changed |= ingredient(object);
            for (var entry : object.entrySet()) {
                // Results are skipped at every depth, not only at the top of the recipe.
                if (!entry.getKey().equals("result") && !entry.getKey().equals("results")) {
                    changed |= walk(entry.getValue());
                }
            }
        }
        return changed;
    }

    /**
     * Swaps one plain ingredient ({@code {"item": id}} or {@code {"tag": id}}) for its wood tag.
     * Ingredients with a type or NBT are left alone, since their other keys belong to the item.
     */
    private static boolean ingredient(JsonObject object) {
        if (object.has("type") || object.has("nbt")) {
            return false;
        }
        for (String key : new String[] {"item", "tag"}) {
            // Non-string values such as nested objects are skipped, since getAsString would throw
            // on them.
            if (!object.has(key) || !object.get(key).isJsonPrimitive()) {
                continue;
            }
            String id = object.get(key).getAsString();
            // With matches() the patterns are disjoint by suffix (_planks, _log, _logs, _slab,
            // _stairs...), so the unspecified order of Map.of never changes the result.
            for (var tag : TAGS.entrySet()) {
                if (tag.getKey().matcher(id).matches()) {
                    // The "item" key is removed so the ingredient ends with the tag alone. An
                    // existing "tag" key is simply overwritten.
                    object.remove(key);
                    object.addProperty("tag", tag.getValue());
                    return true;
                }
            }
        }
        return false;
    }
}
