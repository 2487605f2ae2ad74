// Stand-in for TaCZ's ModItems: TaCZ's gun, ammo and attachment items and its gun smith table, registered when the class starts.
package com.tacz.guns.init;

import com.tacz.guns.item.AmmoItem;
import com.tacz.guns.item.AttachmentItem;
import com.tacz.guns.item.ModernKineticGunItem;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** TaCZ's items under its ids; the host starts this class with the vanilla items. */
public final class ModItems {
    private ModItems() {}

    public static final Item MODERN_KINETIC_GUN = register("modern_kinetic_gun", new ModernKineticGunItem());
    public static final Item AMMO = register("ammo", new AmmoItem());
    public static final Item ATTACHMENT = register("attachment", new AttachmentItem());
    /** The gun smith table, as a plain item (its block is not needed here). */
    public static final Item GUN_SMITH_TABLE = register("gun_smith_table", new Item(new Item.Properties()));

    private static Item register(String path, Item item) {
        return Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("tacz", path), item);
    }
}
