// Stand-in for Forge's IForgeRegistry: only the members this mod calls (plus register for hosts).
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/** Entries by id; iterating gives the values in registration order. */
public interface IForgeRegistry<V> extends Iterable<V> {
    /** The registry's own name, e.g. minecraft:item. */
    ResourceLocation getRegistryName();

    void register(ResourceLocation id, V value);

    void register(String id, V value);

    boolean containsKey(ResourceLocation id);

    boolean containsValue(V value);

    boolean isEmpty();

    /** The entry, or null when nothing is registered under the id (items and blocks: air). */
    V getValue(ResourceLocation id);

    /** The id, or null when the value is not registered. */
    ResourceLocation getKey(V value);

    Set<ResourceLocation> getKeys();

    Collection<V> getValues();

    Set<Map.Entry<ResourceLocation, V>> getEntries();
}
