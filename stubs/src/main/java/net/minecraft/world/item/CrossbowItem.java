// Stand-in for Minecraft's CrossbowItem: only the members this mod calls.
package net.minecraft.world.item;

/** A crossbow. */
public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Item.Properties properties) { super(properties); }
}
