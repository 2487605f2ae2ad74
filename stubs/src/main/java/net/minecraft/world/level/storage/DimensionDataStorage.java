// Stand-in for Minecraft's DimensionDataStorage: only the members this mod calls.
package net.minecraft.world.level.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A level's saved data: one instance per name. An instance is loaded from the tag saved under
 * its name or created new; {@link #m_78151_} writes the dirty ones back.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new ConcurrentHashMap<>();
    private final Map<String, CompoundTag> saved = new ConcurrentHashMap<>();

    public DimensionDataStorage() {}

    /** computeIfAbsent: the instance of that name, loaded from its saved tag or created. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData d = cache.get(name);
        if (d == null) {
            CompoundTag tag = saved.get(name);
            // Saved tags live only in memory here, not in files as in Minecraft.
            d = tag != null ? load.apply(tag.m_128469_("data")) : create.get();
            if (d != null) cache.put(name, d);
        }
        return (T) d;
    }

    /** set: keeps {@code data} as the instance of that name. */
    public synchronized void m_164855_(String name, SavedData data) { cache.put(name, data); }

    /** save: writes each dirty instance into its saved tag and clears its dirty flag. */
    public synchronized void m_78151_() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().m_77764_()) continue;
            CompoundTag tag = new CompoundTag();
            tag.m_128365_("data", e.getValue().m_7176_(new CompoundTag()));
            saved.put(e.getKey(), tag);
            e.getValue().m_77760_(false);
        }
    }

    /** Forgets the loaded instances, so the next lookup loads them from their saved tags. */
    public synchronized void clearCache() { cache.clear(); }
}
