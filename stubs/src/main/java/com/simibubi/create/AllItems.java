// Stand-in for Create's AllItems: the Create items this mod names by id, registered when the class starts.
package com.simibubi.create;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Create's materials under its ids; the host starts this class with the vanilla items. */
public final class AllItems {
    private AllItems() {}

    /** The materials the mod names only by their ids ("create:iron_sheet" in its prices). */
    static {
        register("iron_sheet");
        register("andesite_alloy");
    }

    private static void register(String path) {
        Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("create", path), new Item(new Item.Properties()));
    }
}
