// Stand-in for TaCZ's GunSmithTableRecipe: only the members this mod calls (by reflection).
package com.tacz.guns.crafting;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

/** A gun smith table recipe: its inputs and its result. */
public class GunSmithTableRecipe implements Recipe<Container> {
    private final ResourceLocation id;
    private final ItemStack output;
    private final List<GunSmithTableIngredient> inputs;

    public GunSmithTableRecipe(ResourceLocation id, ItemStack output, List<GunSmithTableIngredient> inputs) {
        this.id = id;
        this.output = output;
        this.inputs = List.copyOf(inputs);
    }

    public List<GunSmithTableIngredient> getInputs() {
        return inputs;
    }

    /** getResultItem. */
    public ItemStack m_8043_(RegistryAccess access) {
        return output;
    }

    /** getId. */
    public ResourceLocation m_6423_() {
        return id;
    }
}
