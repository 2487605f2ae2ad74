// Stand-in for Create's AllItems: the Create items this mod names by id, registered when the class starts.
package com.simibubi.create;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Create's materials under its ids; the host starts this class with the vanilla items. */
public final class AllItems {
    private AllItems() {}

    /** create:iron_sheet. */
    public static final Item IRON_SHEET = register("iron_sheet");
    /** create:andesite_alloy. */
    public static final Item ANDESITE_ALLOY = register("andesite_alloy");

    private static Item register(String path) {
        return Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("create", path), new Item(new Item.Properties()));
    }
}
