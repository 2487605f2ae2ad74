// Stand-in for Minecraft's Climate: only the members this mod calls.
package net.minecraft.world.level.biome;

/** Climate parameters of world generation. */
public final class Climate {
    private Climate() {}

    /** The climate at a point: temperature, humidity, continentalness, erosion, depth, weirdness. */
    public record TargetPoint(long f_187005_, long f_187006_, long f_187007_, long f_187008_, long f_187009_,
            long f_187010_) {}

    /** Samples the climate; without noise every point has the neutral climate. */
    public static class Sampler {
        /**
         * Always samples a zero climate, unlike Minecraft's, which samples noise.
         */
        public Sampler() {}

        /** sample at quart coordinates. */
        public TargetPoint m_183445_(int quartX, int quartY, int quartZ) { return new TargetPoint(0, 0, 0, 0, 0, 0); }
    }
}
