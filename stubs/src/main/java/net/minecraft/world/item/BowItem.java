// Stand-in for Minecraft's BowItem: only the members this mod calls.
package net.minecraft.world.item;

/** A bow. */
public class BowItem extends ProjectileWeaponItem {
    public BowItem(Item.Properties properties) { super(properties); }
}
