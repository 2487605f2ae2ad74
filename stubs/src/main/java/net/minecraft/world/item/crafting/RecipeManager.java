// Stand-in for Minecraft's RecipeManager: only the members this mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Holds the loaded recipes. */
public class RecipeManager {
    private List<Recipe<?>> recipes = new ArrayList<>();

    public RecipeManager() {}

    /** getRecipes: every recipe held. */
    public Collection<Recipe<?>> m_44051_() { return java.util.Collections.unmodifiableList(recipes); }

    /** replaceRecipes. */
    public void m_44024_(Iterable<Recipe<?>> replacement) {
        List<Recipe<?>> next = new ArrayList<>();
        for (Recipe<?> r : replacement) next.add(r);
        this.recipes = next;
    }
}
