// Stand-in for Minecraft's SingleQuadParticle: only the members this mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

/** A particle drawn as one camera-facing quad. */
public abstract class SingleQuadParticle extends Particle {
    /** quadSize. */
    protected float f_107663_;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.f_107663_ = 0.1f * (f_107223_.m_188501_() * 0.5f + 0.5f) * 2.0f;
    }
}
