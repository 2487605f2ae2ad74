// Stand-in for TaCZ's IGun: only the members this mod calls.
package com.tacz.guns.api.item;

import com.tacz.guns.api.TimelessAPI;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

/**
 * A gun item. Its state lives on the stack's tag: {@code GunId}, {@code GunCurrentAmmoCount},
 * {@code HasBulletInBarrel} and {@code DummyAmmo}.
 */
public interface IGun {
    String GUN_ID_TAG = "GunId";
    String AMMO_COUNT_TAG = "GunCurrentAmmoCount";
    String BULLET_IN_BARREL_TAG = "HasBulletInBarrel";
    String DUMMY_AMMO_TAG = "DummyAmmo";

    /** The stack's item as a gun, or null. */
    static IGun getIGunOrNull(ItemStack stack) {
        if (stack == null) return null;
        return stack.m_41720_() instanceof IGun gun ? gun : null;
    }

    /** Whether the entity holds a gun in its main hand. */
    static boolean mainHandHoldGun(LivingEntity entity) {
        return entity != null && entity.m_21205_().m_41720_() instanceof IGun;
    }

    /** The {@code GunId} tag; {@code tacz:empty} when missing or unparsable. */
    default ResourceLocation getGunId(ItemStack gun) {
        CompoundTag tag = gun.m_41783_();
        ResourceLocation id = tag != null && tag.m_128441_(GUN_ID_TAG) ? ResourceLocation.m_135820_(tag.m_128461_(GUN_ID_TAG)) : null;
        return id != null ? id : new ResourceLocation("tacz", "empty");
    }

    default void setGunId(ItemStack gun, ResourceLocation gunId) {
        gun.m_41784_().m_128359_(GUN_ID_TAG, gunId.toString());
    }

    /** Rounds in the magazine, not counting a chambered one. */
    default int getCurrentAmmoCount(ItemStack gun) {
        CompoundTag tag = gun.m_41783_();
        return tag == null ? 0 : tag.m_128451_(AMMO_COUNT_TAG);
    }

    default void setCurrentAmmoCount(ItemStack gun, int count) {
        gun.m_41784_().m_128405_(AMMO_COUNT_TAG, Math.max(0, count));
    }

    default boolean hasBulletInBarrel(ItemStack gun) {
        CompoundTag tag = gun.m_41783_();
        return tag != null && tag.m_128471_(BULLET_IN_BARREL_TAG);
    }

    default void setBulletInBarrel(ItemStack gun, boolean bullet) {
        gun.m_41784_().m_128379_(BULLET_IN_BARREL_TAG, bullet);
    }

    /** Whether reloads take ammo from the inventory; guns marked {@code DummyAmmo} do not. */
    default boolean useInventoryAmmo(ItemStack gun) {
        CompoundTag tag = gun.m_41783_();
        return tag == null || !tag.m_128441_(DUMMY_AMMO_TAG);
    }

    /**
     * Whether the shooter carries ammo this gun takes (ammo items or filled ammo boxes among its
     * {@link #ammoStacks}). Without {@code needCheckAmmo} the answer is true.
     */
    default boolean hasInventoryAmmo(LivingEntity shooter, ItemStack gun, boolean needCheckAmmo) {
        if (!needCheckAmmo) return true;
        for (ItemStack s : ammoStacks(shooter)) {
            if (s.m_41619_()) continue;
            if (s.m_41720_() instanceof IAmmo ammo && ammo.isAmmoOfGun(gun, s)) return true;
            if (s.m_41720_() instanceof IAmmoBox box && box.isAmmoBoxOfGun(gun, s) && box.getAmmoCount(s) > 0) return true;
        }
        return false;
    }

    /** The live stacks a shooter carries ammo in: its item handler capability's slots, else a player's main inventory. */
    static List<ItemStack> ammoStacks(LivingEntity shooter) {
        IItemHandler handler = shooter.getCapability(ForgeCapabilities.ITEM_HANDLER, null).resolve().orElse(null);
        if (handler != null) {
            List<ItemStack> out = new ArrayList<>();
            for (int i = 0; i < handler.getSlots(); i++) out.add(handler.getStackInSlot(i));
            return out;
        }
        return shooter instanceof Player player ? player.m_150109_().f_35974_ : List.of();
    }

    /** The id of the ammo the stack's gun takes, from the gun index; null when unknown. */
    static ResourceLocation ammoIdOf(ItemStack gun) {
        IGun g = getIGunOrNull(gun);
        if (g == null) return null;
        return TimelessAPI.getCommonGunIndex(g.getGunId(gun)).map(i -> i.getGunData().getAmmoId()).orElse(null);
    }
}
