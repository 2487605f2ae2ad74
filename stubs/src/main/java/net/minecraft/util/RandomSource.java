// Stand-in for Minecraft's RandomSource: only the members this mod calls, backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers. */
public interface RandomSource {
    /** create: a new source with a random seed. */
    static RandomSource m_216327_() { return new JavaRandom(new Random()); }

    /** create(seed). */
    static RandomSource m_216335_(long seed) { return new JavaRandom(new Random(seed)); }

    /** setSeed. */
    void m_188584_(long seed);

    /** nextInt. */
    int m_188502_();

    /** nextInt(bound). */
    int m_188503_(int bound);

    /** nextInt(bound), mapped name. */
    default int nextInt(int bound) { return m_188503_(bound); }


    /** nextLong. */
    long m_188505_();

    /** nextBoolean. */
    boolean m_188499_();

    /** nextFloat. */
    float m_188501_();

    /** nextDouble. */
    double m_188500_();

    /** nextDouble, mapped name. */
    default double nextDouble() { return m_188500_(); }

    /** nextGaussian. */
    double m_188583_();

    /** The source over a java.util.Random. */
    final class JavaRandom implements RandomSource {
        private final Random random;

        JavaRandom(Random random) {
            this.random = random;
        }

        @Override public void m_188584_(long seed) { random.setSeed(seed); }
        @Override public int m_188502_() { return random.nextInt(); }
        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public long m_188505_() { return random.nextLong(); }
        @Override public boolean m_188499_() { return random.nextBoolean(); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public double m_188500_() { return random.nextDouble(); }
        @Override public double m_188583_() { return random.nextGaussian(); }
    }
}
