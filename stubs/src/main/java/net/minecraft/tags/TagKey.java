// Stand-in for Minecraft's TagKey: only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A tag's id within a registry. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    /** create. */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        // A new key on every call, unlike Minecraft, which interns its keys.
        return new TagKey<>(registry, location);
    }

    /** create, mapped name. */
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return m_203882_(registry, location);
    }

    @Override
    public String toString() { return "TagKey[" + registry.m_135782_() + " / " + location + "]"; }
}
