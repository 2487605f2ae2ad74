// Stand-in for Minecraft's SimpleParticleType: a particle type without settings.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

/** A particle type that is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(ResourceLocation id) {
        super(id);
    }

    @Override
    public SimpleParticleType m_6012_() { return this; }
}
