// Stand-in for Minecraft's ChunkGenerator: only the members this mod calls.
package net.minecraft.world.level.chunk;

/** Generates chunks; this one makes no terrain. */
public class ChunkGenerator {
    public ChunkGenerator() {}

    /** getSeaLevel. */
    public int m_6337_() { return 63; }

    /** getFirstOccupiedHeight: with no terrain, the bottom of the world. */
    public int m_214096_(int x, int z, net.minecraft.world.level.levelgen.Heightmap.Types type,
            net.minecraft.world.level.LevelHeightAccessor height, net.minecraft.world.level.levelgen.RandomState random) {
        // Ignores column and heightmap, unlike Minecraft.
        return height.m_141937_();
    }
}
