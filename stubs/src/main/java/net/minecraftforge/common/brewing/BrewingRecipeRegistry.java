// Stand-in for Forge's BrewingRecipeRegistry: the brewing recipes, held in a list.
package net.minecraftforge.common.brewing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * Holds the vanilla recipe (a few of the game's potion mixes whose ingredients exist here) and the
 * recipes added with {@link #addRecipe}; every query answers from them.
 */
public class BrewingRecipeRegistry {
    private static final List<IBrewingRecipe> RECIPES = new ArrayList<>(List.of(new Vanilla()));

    /** The vanilla mixes: a potion item of one "Potion" id and an ingredient make the next id. */
    private static final class Vanilla implements IBrewingRecipe {
        /** potion id, ingredient id, result potion id. */
        private static final String[][] MIXES = {
                {"minecraft:swiftness", "minecraft:redstone", "minecraft:long_swiftness"},
                {"minecraft:night_vision", "minecraft:redstone", "minecraft:long_night_vision"}};

        public boolean isInput(ItemStack input) {
            return input.m_41720_() instanceof net.minecraft.world.item.PotionItem;
        }

        public boolean isIngredient(ItemStack ingredient) {
            for (String[] mix : MIXES) if (mix[1].equals(net.minecraft.world.item.Items.idOf(ingredient.m_41720_()))) return true;
            return false;
        }

        public ItemStack getOutput(ItemStack input, ItemStack ingredient) {
            if (!isInput(input) || input.m_41783_() == null) return ItemStack.f_41583_;
            String potion = input.m_41783_().m_128461_("Potion");
            for (String[] mix : MIXES) {
                if (mix[0].equals(potion) && mix[1].equals(net.minecraft.world.item.Items.idOf(ingredient.m_41720_()))) {
                    ItemStack out = input.m_41777_();
                    out.m_41784_().m_128359_("Potion", mix[2]);
                    return out;
                }
            }
            return ItemStack.f_41583_;
        }
    }

    public static synchronized boolean addRecipe(IBrewingRecipe recipe) {
        return RECIPES.add(recipe);
    }

    public static synchronized List<IBrewingRecipe> getRecipes() {
        return Collections.unmodifiableList(new ArrayList<>(RECIPES));
    }

    /** The first recipe's output for the pair, or EMPTY. */
    public static ItemStack getOutput(ItemStack input, ItemStack ingredient) {
        if (input.m_41619_() || input.m_41613_() != 1 || ingredient.m_41619_()) return ItemStack.f_41583_;
        for (IBrewingRecipe recipe : getRecipes()) {
            ItemStack output = recipe.getOutput(input, ingredient);
            if (!output.m_41619_()) return output;
        }
        return ItemStack.f_41583_;
    }

    public static boolean hasOutput(ItemStack input, ItemStack ingredient) {
        return !getOutput(input, ingredient).m_41619_();
    }

    /** Whether any of the input slots would brew with the ingredient. */
    public static boolean canBrew(NonNullList<ItemStack> inputs, ItemStack ingredient, int[] inputIndexes) {
        if (ingredient.m_41619_()) return false;
        for (int i : inputIndexes) {
            if (hasOutput(inputs.get(i), ingredient)) return true;
        }
        return false;
    }

    /** Replaces each input slot that brews with the ingredient by its output. */
    public static void brewPotions(NonNullList<ItemStack> inputs, ItemStack ingredient, int[] inputIndexes) {
        for (int i : inputIndexes) {
            ItemStack output = getOutput(inputs.get(i), ingredient);
            if (!output.m_41619_()) inputs.set(i, output);
        }
    }

    public static boolean isValidIngredient(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (IBrewingRecipe recipe : getRecipes()) {
            if (recipe.isIngredient(stack)) return true;
        }
        return false;
    }

    public static boolean isValidInput(ItemStack stack) {
        if (stack.m_41613_() != 1) return false;
        for (IBrewingRecipe recipe : getRecipes()) {
            if (recipe.isInput(stack)) return true;
        }
        return false;
    }
}
