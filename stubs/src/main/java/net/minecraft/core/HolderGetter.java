// Stand-in for Minecraft's HolderGetter: looks entries up by key.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

/** Finds registry entries by key. */
public interface HolderGetter<T> {
    /** get: the entry of a key, if registered. */
    Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> key);
}
