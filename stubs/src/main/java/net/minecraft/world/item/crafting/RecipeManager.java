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

    /** The recipes' JSON as loaded, by id; the stand-in has no serializers to turn it into recipes. */
    private final Map<net.minecraft.resources.ResourceLocation, com.google.gson.JsonElement> json = new LinkedHashMap<>();

    public RecipeManager() {}

    /** apply: takes the data packs' recipe JSON, by id (a reload replaces what was loaded). */
    protected void m_5787_(Map<net.minecraft.resources.ResourceLocation, com.google.gson.JsonElement> objects,
            net.minecraft.server.packs.resources.ResourceManager resources,
            net.minecraft.util.profiling.ProfilerFiller profiler) {
        json.clear();
        json.putAll(objects);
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
