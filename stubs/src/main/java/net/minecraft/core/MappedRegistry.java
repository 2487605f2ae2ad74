// Stand-in for Minecraft's MappedRegistry: a registry kept in maps.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds what is registered, by id, in registration order. A registry with a default id (the
 * game's item and block registries: air) answers an unknown id with the entry under it.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> unbound = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** A registry whose unknown ids give the entry under {@code defaultId} (null: they give null). */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /** Registers the value under the key (a later value replaces an earlier one). */
    public synchronized Holder.Reference<T> register(ResourceKey<T> entry, T value) {
        // A duplicate key replaces the old value, while the game throws IllegalStateException.
        Holder.Reference<T> ref = unbound.remove(entry.m_135782_());
        if (ref == null) ref = new Holder.Reference<>(entry, value);
        else ref.bindValue(value);
        Holder.Reference<T> old = byId.put(entry.m_135782_(), ref);
        if (old != null) byValue.remove(old.m_203334_());
        byValue.put(value, ref);
        return ref;
    }

    @Override
    public ResourceKey<? extends Registry<T>> m_123023_() { return key; }

    @Override
    public synchronized ResourceLocation m_7981_(T value) {
        // Unregistered values give null despite a default id, while the game gives the default id.
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.m_205785_().m_135782_();
    }

    @Override
    public synchronized T m_7745_(ResourceLocation id) {
        T value = registered(id);
        return value == null && defaultId != null ? registered(defaultId) : value;
    }

    /** The value registered under the id, or null (no default). */
    private synchronized T registered(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref == null ? null : ref.m_203334_();
    }

    @Override
    public T m_6246_(ResourceKey<T> entry) { return entry == null ? null : registered(entry.m_135782_()); }

    /** getOptional: empty for an id nothing is registered under, default or not. */
    @Override
    public java.util.Optional<T> m_6612_(ResourceLocation id) { return java.util.Optional.ofNullable(registered(id)); }

    @Override
    public synchronized Set<ResourceLocation> m_6566_() { return Set.copyOf(byId.keySet()); }

    @Override
    public synchronized Holder.Reference<T> m_246971_(ResourceKey<T> entry) {
        // Unknown keys get an unbound entry, while the game throws IllegalStateException.
        Holder.Reference<T> ref = byId.get(entry.m_135782_());
        if (ref != null) return ref;
        return unbound.computeIfAbsent(entry.m_135782_(), k -> new Holder.Reference<>(entry, null));
    }

    @Override
    public synchronized Iterator<T> iterator() {
        List<T> values = new ArrayList<>();
        for (Holder.Reference<T> ref : byId.values()) values.add(ref.m_203334_());
        return values.iterator();
    }

    @Override
    public String toString() { return "Registry[" + key.m_135782_() + "]"; }
}
