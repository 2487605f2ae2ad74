// Stand-in for Minecraft's ResourceKey: only the members this mod calls.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The id of an entry together with the id of its registry; equal keys are the same object. */
public final class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();
    private static final ResourceLocation ROOT = new ResourceLocation("minecraft", "root");

    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(ResourceLocation registry, ResourceLocation location) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(registry + " / " + location,
                k -> new ResourceKey<>(registry, location));
    }

    /** create: the key of an entry in a registry. */
    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends net.minecraft.core.Registry<T>> registry,
            ResourceLocation location) {
        return intern(registry.location, location);
    }

    /** createRegistryKey: the key of a registry. */
    public static <T> ResourceKey<net.minecraft.core.Registry<T>> m_135788_(ResourceLocation location) {
        return intern(ROOT, location);
    }

    /** location: the entry's id. */
    public ResourceLocation m_135782_() { return location; }

    @Override
    public String toString() { return "ResourceKey[" + registryName + " / " + location + "]"; }
}
