// Stand-in for Forge's Capability: a named kind of thing a provider can hand out.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;

/** Compared by identity; one instance per kind (see ForgeCapabilities). */
public class Capability<T> {
    private final String name;

    public Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The instance when the asked capability is this one, else empty. */
    public <R> LazyOptional<R> orEmpty(Capability<R> toCheck, LazyOptional<T> inst) {
        return this == toCheck ? inst.cast() : LazyOptional.empty();
    }

    public boolean isRegistered() {
        // Always true here; Forge's is false until registered.
        return true;
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }
}
