// Stand-in for Minecraft's ParticleType: a plain object with its id.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

/** A kind of particle. */
public class ParticleType<T extends ParticleOptions> {
    private final ResourceLocation id;

    public ParticleType(ResourceLocation id) {
        this.id = id;
    }

    /** The particle's id. */
    public ResourceLocation id() { return id; }

    @Override
    public String toString() { return id.toString(); }
}
