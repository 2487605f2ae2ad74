// Stand-in for Minecraft's SuspiciousStewItem: only the members this mod calls.
package net.minecraft.world.item;

/** The suspicious stew. */
public class SuspiciousStewItem extends Item {
    public SuspiciousStewItem(Item.Properties properties) { super(properties); }
}
