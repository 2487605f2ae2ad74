// Stand-in for Forge's ForgeRegistry: a plain registry holding its entries by id.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/**
 * Entries in registration order, looked up by id and by value. A registry that Minecraft's
 * BuiltInRegistries also has is backed by it (one store for both); the others keep their own maps.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final net.minecraft.core.Registry<V> backing;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(ResourceLocation name) {
        this(name, null);
    }

    /** A registry whose entries live in the given Minecraft registry (null: its own maps). */
    public ForgeRegistry(ResourceLocation name, net.minecraft.core.Registry<V> backing) {
        this.name = name;
        this.backing = backing;
    }

    @Override
    public ResourceLocation getRegistryName() {
        return name;
    }

    /** Puts the value under the id; a second, different value under one id is refused. */
    @Override
    public synchronized void register(ResourceLocation id, V value) {
        V old = registered(id);
        if (old != null && old != value) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + name);
        }
        if (old == value) return;
        if (backing != null) {
            net.minecraft.core.Registry.m_122965_(backing, id, value);
        } else {
            byId.put(id, value);
            byValue.put(value, id);
        }
    }

    @Override
    public void register(String id, V value) {
        register(new ResourceLocation(id), value);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation id) {
        return registered(id) != null;
    }

    @Override
    public synchronized boolean containsValue(V value) {
        return getKey(value) != null;
    }

    @Override
    public synchronized boolean isEmpty() {
        return getKeys().isEmpty();
    }

    /** The entry, or the backing registry's default (air for items and blocks) for an unknown id. */
    @Override
    public synchronized V getValue(ResourceLocation id) {
        return backing != null ? backing.m_7745_(id) : byId.get(id);
    }

    /** The entry registered under the id, or null (no default). */
    private V registered(ResourceLocation id) {
        return backing != null ? backing.m_6612_(id).orElse(null) : byId.get(id);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        return backing != null ? backing.m_7981_(value) : byValue.get(value);
    }

    @Override
    public synchronized Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(backing != null ? backing.m_6566_() : byId.keySet()));
    }

    @Override
    public synchronized Collection<V> getValues() {
        List<V> out = new ArrayList<>();
        if (backing != null) {
            for (V v : backing) out.add(v);
        } else {
            out.addAll(byId.values());
        }
        return Collections.unmodifiableList(out);
    }

    @Override
    public synchronized Set<Map.Entry<ResourceLocation, V>> getEntries() {
        Map<ResourceLocation, V> copy = new LinkedHashMap<>();
        for (ResourceLocation id : getKeys()) copy.put(id, getValue(id));
        return Collections.unmodifiableSet(copy.entrySet());
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    @Override
    public String toString() {
        return "ForgeRegistry[" + name + "]";
    }
}
