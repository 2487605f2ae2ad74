// Stand-in for Minecraft's LevelChunkSection: only the members this mod calls.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16x16 section of a chunk, read from the level. */
public class LevelChunkSection {
    private final Level level;
    private final int x0, y0, z0;

    public LevelChunkSection(Level level, int x0, int y0, int z0) {
        this.level = level;
        this.x0 = x0;
        this.y0 = y0;
        this.z0 = z0;
    }

    /** getBlockState at section-local coordinates. */
    public BlockState m_62982_(int x, int y, int z) {
        return level.m_8055_(new BlockPos(x0 + (x & 15), y0 + (y & 15), z0 + (z & 15)));
    }

    /** maybeHas: whether some state in the section passes the test. */
    public boolean m_63002_(Predicate<BlockState> test) {
        // Exact here; Minecraft's palette check can say true when nothing matches.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++)
                for (int z = 0; z < 16; z++)
                    if (test.test(level.m_8055_(p.m_122178_(x0 + x, y0 + y, z0 + z)))) return true;
        return false;
    }

}
