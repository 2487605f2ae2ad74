// Stand-in for Minecraft's ComplexItem: only the members this mod calls.
package net.minecraft.world.item;

/** An item with extra data sent to clients (maps). */
public class ComplexItem extends Item {
    public ComplexItem(Item.Properties properties) { super(properties); }
}
