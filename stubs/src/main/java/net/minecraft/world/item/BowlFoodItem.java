// Stand-in for Minecraft's BowlFoodItem: only the members this mod calls.
package net.minecraft.world.item;

/** A stew eaten out of a bowl. */
public class BowlFoodItem extends Item {
    public BowlFoodItem(Item.Properties properties) { super(properties); }
}
