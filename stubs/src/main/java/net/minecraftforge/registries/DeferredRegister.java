// Stand-in for Forge's DeferredRegister: collects a mod's entries and registers them.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * register(name, supplier) answers a RegistryObject; register(bus) makes every entry (in the order
 * they were added; an entry asked for earlier by another is made then) and puts it into the registry.
 */
public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final List<RegistryObject<? extends T>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(ForgeRegistries.byKey(key), modid);
    }

    public static <B> DeferredRegister<B> create(ResourceLocation registryName, String modid) {
        return new DeferredRegister<>(ForgeRegistries.byName(registryName), modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        RegistryObject<I> obj = new RegistryObject<>(new ResourceLocation(modid, name), registry, sup);
        entries.add(obj);
        if (registered) obj.make();
        return obj;
    }

    /** Makes and registers every entry now; entries added later are made as they are added. */
    public void register(IEventBus bus) {
        // The bus is unused: entries are made now, not on Forge's registry event, and later ones
        // are made as added, where Forge throws.
        registered = true;
        for (RegistryObject<? extends T> obj : new ArrayList<>(entries)) obj.make();
    }

    public Collection<RegistryObject<T>> getEntries() {
        List<RegistryObject<T>> out = new ArrayList<>();
        for (RegistryObject<? extends T> e : entries) {
            @SuppressWarnings("unchecked")
            RegistryObject<T> t = (RegistryObject<T>) e;
            out.add(t);
        }
        return Collections.unmodifiableList(out);
    }

    public IForgeRegistry<T> getRegistry() {
        return registry;
    }
}
