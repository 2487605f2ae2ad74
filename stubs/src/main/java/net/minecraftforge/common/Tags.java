// Stand-in for Forge's Tags: only the tags this mod reads.
package net.minecraftforge.common;

/** Forge's common tags (namespace forge). */
public class Tags {
    /** Entity type tags. */
    public static class EntityTypes {
        public static final net.minecraft.tags.TagKey<net.minecraft.world.entity.EntityType<?>> BOSSES =
                net.minecraft.tags.TagKey.m_203882_(net.minecraft.core.registries.Registries.f_256939_,
                        new net.minecraft.resources.ResourceLocation("forge", "bosses"));
    }
}
