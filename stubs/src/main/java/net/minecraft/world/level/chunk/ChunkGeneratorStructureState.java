// Stand-in for Minecraft's ChunkGeneratorStructureState: only the members this mod calls.
package net.minecraft.world.level.chunk;

/** The seed and random state structure placement works with. */
public class ChunkGeneratorStructureState {
    private final net.minecraft.world.level.levelgen.RandomState randomState;
    private final long seed;

    public ChunkGeneratorStructureState(net.minecraft.world.level.levelgen.RandomState randomState, long seed) {
        this.randomState = randomState;
        this.seed = seed;
    }

    /** getLevelSeed. */
    public long m_254887_() { return seed; }

    /** randomState. */
    public net.minecraft.world.level.levelgen.RandomState m_255046_() { return randomState; }
}
