// Stand-in for Minecraft's ItemColor: only the members this mod calls.
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

/** Gives an item stack's tint per texture layer. */
@FunctionalInterface
public interface ItemColor {
    /** getColor: ARGB tint of the layer. */
    int m_92671_(ItemStack stack, int layer);
}
