// Stand-in for TaCZ's IAmmo: only the members this mod calls.
package com.tacz.guns.api.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** An ammo item; its id is the stack's {@code AmmoId} tag. */
public interface IAmmo {
    String AMMO_ID_TAG = "AmmoId";

    static IAmmo getIAmmoOrNull(ItemStack stack) {
        if (stack == null) return null;
        return stack.m_41720_() instanceof IAmmo ammo ? ammo : null;
    }

    /** The {@code AmmoId} tag; {@code tacz:empty} when missing or unparsable. */
    default ResourceLocation getAmmoId(ItemStack ammo) {
        CompoundTag tag = ammo.m_41783_();
        ResourceLocation id = tag != null && tag.m_128441_(AMMO_ID_TAG) ? ResourceLocation.m_135820_(tag.m_128461_(AMMO_ID_TAG)) : null;
        return id != null ? id : new ResourceLocation("tacz", "empty");
    }

    /** Whether this ammo stack is the ammo the gun stack's gun data names. */
    default boolean isAmmoOfGun(ItemStack gun, ItemStack ammo) {
        ResourceLocation wanted = IGun.ammoIdOf(gun);
        return wanted != null && wanted.equals(getAmmoId(ammo));
    }
}
