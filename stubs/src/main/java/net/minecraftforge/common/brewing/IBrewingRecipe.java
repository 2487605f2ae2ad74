// Stand-in for Forge's IBrewingRecipe: one brewing-stand recipe.
package net.minecraftforge.common.brewing;

/** Which inputs and ingredients it takes, and what it makes (EMPTY when it does not apply). */
public interface IBrewingRecipe {
    boolean isInput(net.minecraft.world.item.ItemStack input);

    boolean isIngredient(net.minecraft.world.item.ItemStack ingredient);

    net.minecraft.world.item.ItemStack getOutput(net.minecraft.world.item.ItemStack input, net.minecraft.world.item.ItemStack ingredient);
}
