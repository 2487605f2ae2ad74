// Stand-in for Minecraft's ParticleRenderType: only the members this mod calls.
package net.minecraft.client.particle;

/** How a kind of particle is batched for drawing. */
public interface ParticleRenderType {
    /** PARTICLE_SHEET_OPAQUE. */
    ParticleRenderType f_107429_ = new ParticleRenderType() {
        @Override
        public String toString() {
            return "PARTICLE_SHEET_OPAQUE";
        }
    };
}
