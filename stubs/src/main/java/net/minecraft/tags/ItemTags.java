// Stand-in for Minecraft's ItemTags: only the constants this mod uses, as plain keys with ids.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Item tag keys. */
public final class ItemTags {
    private ItemTags() {}

    /** planks. */
    public static final TagKey<Item> f_13168_ = TagKey.m_203882_(Registries.ITEM, new ResourceLocation("minecraft", "planks"));
}
