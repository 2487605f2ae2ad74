// Stand-in for Minecraft's ProjectileWeaponItem: only the members this mod calls.
package net.minecraft.world.item;

/** A weapon that shoots projectiles. */
public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Item.Properties properties) { super(properties); }
}
