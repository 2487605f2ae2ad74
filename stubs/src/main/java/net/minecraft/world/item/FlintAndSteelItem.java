// Stand-in for Minecraft's FlintAndSteelItem: only the members this mod calls.
package net.minecraft.world.item;

/** Flint and steel. */
public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Item.Properties properties) { super(properties); }
}
