// Stand-in for Minecraft's Registry: only the members this mod calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Entries by id. */
public interface Registry<T> extends Iterable<T> {
    /** key: this registry's own key. */
    ResourceKey<? extends Registry<T>> m_123023_();

    /** getKey: the id of a value, or null. */
    ResourceLocation m_7981_(T value);

    /** get: the value of an id, or null (a defaulted registry's default). */
    T m_7745_(ResourceLocation id);

    /** get: the value of a key, or null. */
    T m_6246_(ResourceKey<T> key);

    /** getOptional: empty for an unknown id. */
    default Optional<T> m_6612_(ResourceLocation id) { return Optional.ofNullable(m_7745_(id)); }

    /** getOptional, mapped name. */
    default Optional<T> getOptional(ResourceLocation id) { return m_6612_(id); }

    /** keySet. */
    Set<ResourceLocation> m_6566_();

    /** getHolderOrThrow: the entry of a key (unbound, with no value, when nothing is registered there). */
    Holder.Reference<T> m_246971_(ResourceKey<T> key);

    /** asLookup: finds registered entries by key. */
    default HolderGetter<T> m_255303_() {
        return key -> m_6612_(key.m_135782_()).isEmpty() ? Optional.empty() : Optional.of(m_246971_(key));
    }

    /** register: adds a value under an id. */
    @SuppressWarnings("unchecked")
    static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(ResourceKey.m_135785_(registry.m_123023_(), id), value);
        return value;
    }
}
