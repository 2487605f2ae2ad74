// Stand-in for Minecraft's ParticleEngine: only the members this mod calls.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

/** Keeps the particles added to it; they are ticked and drawn by nothing here. */
public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();

    public ParticleEngine() {
    }

    /** add. */
    public void m_107344_(Particle particle) {
        particles.add(particle);
    }

    /** The particles added so far. */
    public List<Particle> particles() {
        return particles;
    }
}
