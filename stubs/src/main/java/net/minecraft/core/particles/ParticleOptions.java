// Stand-in for Minecraft's ParticleOptions: only the members this mod calls.
package net.minecraft.core.particles;

/** A particle to show: its type and settings. */
public interface ParticleOptions {
    /** getType. */
    ParticleType<?> m_6012_();
}
