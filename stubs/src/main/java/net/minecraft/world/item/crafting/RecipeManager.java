// Stand-in for Minecraft's RecipeManager: only the members this mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Holds the loaded recipes. */
public class RecipeManager {
    private List<Recipe<?>> recipes = new ArrayList<>();

    /** The recipes' JSON as loaded, by id. */
    private final Map<net.minecraft.resources.ResourceLocation, com.google.gson.JsonElement> json = new LinkedHashMap<>();

    public RecipeManager() {}

    /**
     * apply: takes the data packs' recipe JSON, by id, and builds the recipes from it (a reload
     * replaces what was loaded); a recipe that cannot be read is left out, as the game logs and skips it.
     */
    protected void m_5787_(Map<net.minecraft.resources.ResourceLocation, com.google.gson.JsonElement> objects,
            net.minecraft.server.packs.resources.ResourceManager resources,
            net.minecraft.util.profiling.ProfilerFiller profiler) {
        json.clear();
        json.putAll(objects);
        List<Recipe<?>> built = new ArrayList<>();
        for (Map.Entry<net.minecraft.resources.ResourceLocation, com.google.gson.JsonElement> e : objects.entrySet()) {
            try {
                Recipe<?> recipe = read(e.getKey(), e.getValue().getAsJsonObject());
                if (recipe != null) built.add(recipe);
            } catch (RuntimeException error) {
                com.mojang.logging.LogUtils.getLogger().error("Parsing error loading recipe {}: {}", e.getKey(), error.toString());
            }
        }
        recipes = built;
    }

    /**
     * One recipe from its JSON: a TaCZ gun smith table recipe by its type; any other with a
     * {@code result} item (an id, or an object with {@code item} and {@code count}) as a recipe
     * known by its output; null when it has neither. An unknown result item throws.
     */
    private static Recipe<?> read(net.minecraft.resources.ResourceLocation id, com.google.gson.JsonObject recipe) {
        if (recipe.has("type") && com.tacz.guns.crafting.GunSmithTableRecipe.TYPE.equals(recipe.get("type").getAsString()))
            return com.tacz.guns.crafting.GunSmithTableRecipe.fromJson(id, recipe);
        // A recipe without a result is dropped here with no log line. Minecraft reads each recipe
        // through its type's serializer and logs one it cannot read.
        if (!recipe.has("result")) return null;
        com.google.gson.JsonElement result = recipe.get("result");
        boolean object = result.isJsonObject();
        String item = object ? result.getAsJsonObject().get("item").getAsString() : result.getAsString();
        int count = object && result.getAsJsonObject().has("count") ? result.getAsJsonObject().get("count").getAsInt() : 1;
        net.minecraft.world.item.Item output = net.minecraft.core.registries.BuiltInRegistries.f_257033_
                .m_7745_(new net.minecraft.resources.ResourceLocation(item));
        if (output == null || output == net.minecraft.world.item.Items.f_41852_)
            throw new IllegalArgumentException("Unknown item '" + item + "'");
        return new Plain(id, new net.minecraft.world.item.ItemStack(output, count));
    }

    /** A recipe the stand-in knows by its id and output only. */
    private record Plain(net.minecraft.resources.ResourceLocation id, net.minecraft.world.item.ItemStack output)
            implements Recipe<net.minecraft.world.Container> {
        @Override
        public net.minecraft.world.item.ItemStack m_8043_(net.minecraft.core.RegistryAccess access) { return output; }

        @Override
        public net.minecraft.resources.ResourceLocation m_6423_() { return id; }
    }

    /** A loaded recipe's JSON, or null; for the host, which shows it. */
    public com.google.gson.JsonElement json(net.minecraft.resources.ResourceLocation id) { return json.get(id); }

    /** Loads recipe JSON the way a data pack reload does, through {@link #m_5787_}; for the host. */
    public void load(Map<net.minecraft.resources.ResourceLocation, com.google.gson.JsonElement> objects) {
        m_5787_(new LinkedHashMap<>(objects), null, null);
    }

    /** getRecipes: every recipe held. */
    public Collection<Recipe<?>> m_44051_() { return java.util.Collections.unmodifiableList(recipes); }

    /** replaceRecipes. */
    public void m_44024_(Iterable<Recipe<?>> replacement) {
        List<Recipe<?>> next = new ArrayList<>();
        for (Recipe<?> r : replacement) next.add(r);
        this.recipes = next;
    }
}
