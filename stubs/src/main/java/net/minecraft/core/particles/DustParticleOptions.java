// Stand-in for Minecraft's DustParticleOptions: only the members this mod calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** Coloured dust of a size. */
public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    public Vector3f getColor() { return color; }
    public float getScale() { return scale; }

    @Override
    public ParticleType<DustParticleOptions> m_6012_() { return ParticleTypes.DUST; }
}
