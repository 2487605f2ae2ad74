// Stand-in for Minecraft's Rarity: only the members this mod calls.
package net.minecraft.world.item;

/** How rare an item is (the colour of its name). */
public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
