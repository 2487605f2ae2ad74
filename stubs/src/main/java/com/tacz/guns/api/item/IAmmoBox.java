// Stand-in for TaCZ's IAmmoBox: only the members this mod calls.
package com.tacz.guns.api.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** An ammo box; it holds {@code AmmoCount} rounds of the ammo named by its {@code AmmoId} tag. */
public interface IAmmoBox {
    String AMMO_ID_TAG = "AmmoId";
    String AMMO_COUNT_TAG = "AmmoCount";

    /** The box's {@code AmmoId} tag; {@code tacz:empty} when missing or unparsable. */
    default ResourceLocation getAmmoId(ItemStack box) {
        CompoundTag tag = box.m_41783_();
        ResourceLocation id = tag != null && tag.m_128441_(AMMO_ID_TAG) ? ResourceLocation.m_135820_(tag.m_128461_(AMMO_ID_TAG)) : null;
        return id != null ? id : new ResourceLocation("tacz", "empty");
    }

    default int getAmmoCount(ItemStack box) {
        CompoundTag tag = box.m_41783_();
        return tag == null ? 0 : tag.m_128451_(AMMO_COUNT_TAG);
    }

    default void setAmmoCount(ItemStack box, int count) {
        box.m_41784_().m_128405_(AMMO_COUNT_TAG, Math.max(0, count));
    }

    /** Whether the box holds the ammo the gun stack's gun data names. */
    default boolean isAmmoBoxOfGun(ItemStack gun, ItemStack box) {
        // This stub has no creative or all-type boxes, unlike TaCZ, where an all-type creative box
        // fits every gun.
        ResourceLocation wanted = IGun.ammoIdOf(gun);
        return wanted != null && wanted.equals(getAmmoId(box));
    }
}
