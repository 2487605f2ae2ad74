// Stand-in for Minecraft's LevelReader: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A readable level: blocks, chunks, heights and collisions. */
public interface LevelReader extends BlockGetter {
    /** hasChunk. */
    boolean m_7232_(int chunkX, int chunkZ);

    /** hasChunkAt. */
    default boolean m_46805_(BlockPos pos) { return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    /** getHeight of the heightmap at a column. */
    int m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z);

    /** getHeightmapPos: the column's position at the heightmap's height. */
    default BlockPos m_5452_(net.minecraft.world.level.levelgen.Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    /** getSeaLevel. */
    int m_5736_();

    /** canSeeSky: nothing but air above the position. */
    boolean m_45527_(BlockPos pos);

    /** isEmptyBlock. */
    default boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }

    /** noCollision for an entity at its box. */
    boolean m_45786_(net.minecraft.world.entity.Entity entity);

    /** isUnobstructed: no entity blocks placing the state. */
    boolean m_45752_(net.minecraft.world.level.block.state.BlockState state, BlockPos pos,
            net.minecraft.world.phys.shapes.CollisionContext context);

    /** getWorldBorder. */
    net.minecraft.world.level.border.WorldBorder m_6857_();
}
