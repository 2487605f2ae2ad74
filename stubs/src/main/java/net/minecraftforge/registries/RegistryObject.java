// Stand-in for Forge's RegistryObject: a registered entry, made on first need.
package net.minecraftforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/**
 * The entry a DeferredRegister registered: it is made by its supplier when the register is
 * registered on a bus, or earlier when get() is first called, and then put into its registry.
 */
public class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final IForgeRegistry<? super T> registry;
    private final Supplier<? extends T> factory;
    private T value;
    private boolean making;

    RegistryObject(ResourceLocation id, IForgeRegistry<? super T> registry, Supplier<? extends T> factory) {
        this.id = id;
        this.registry = registry;
        this.factory = factory;
    }

    /** Makes and registers the entry if it is not made yet. */
    synchronized void make() {
        if (value != null) return;
        if (making) throw new IllegalStateException("Registry object " + id + " needs itself while being made");
        making = true;
        try {
            T made = factory.get();
            if (made == null) throw new NullPointerException("Registry object " + id + " made null");
            @SuppressWarnings("unchecked")
            IForgeRegistry<T> r = (IForgeRegistry<T>) registry;
            r.register(id, made);
            value = made;
        } finally {
            making = false;
        }
    }

    @Override
    public T get() {
        // Forge throws when the entry is not registered yet; here get() makes it on demand.
        make();
        return value;
    }

    public ResourceLocation getId() {
        return id;
    }

    public boolean isPresent() {
        return value != null || registry.containsKey(id);
    }

    public Optional<T> getOptional() {
        return Optional.of(get());
    }

    @Override
    public String toString() {
        return "RegistryObject[" + id + "]";
    }
}
