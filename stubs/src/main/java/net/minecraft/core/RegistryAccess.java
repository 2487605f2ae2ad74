// Stand-in for Minecraft's RegistryAccess: only the members this mod calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** The registries of a server or level: the built-in ones plus data registries made on demand. */
public class RegistryAccess {
    /** EMPTY. */
    public static final RegistryAccess f_243945_ = new RegistryAccess();

    private final Map<ResourceKey<?>, MappedRegistry<?>> registries = new LinkedHashMap<>();

    public RegistryAccess() {}

    /** registryOrThrow: the built-in registry of that key, else this access's own (created empty). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<?> builtIn = BuiltInRegistries.byKey(key);
        if (builtIn != null) return (Registry<E>) builtIn;
        // Unknown keys get a new empty registry, while the game throws.
        return (Registry<E>) registries.computeIfAbsent(key, k -> new MappedRegistry((ResourceKey) k));
    }
}
