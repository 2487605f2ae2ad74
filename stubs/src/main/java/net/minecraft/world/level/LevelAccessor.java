// Stand-in for Minecraft's LevelAccessor: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A readable and writable level. */
public interface LevelAccessor extends LevelReader {
    /** setBlock with update flags. */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    /** removeBlock. */
    boolean m_7471_(BlockPos pos, boolean moving);

    /** destroyBlock. */
    default boolean m_46961_(BlockPos pos, boolean drop) { return m_46953_(pos, drop, null); }

    /** destroyBlock by an entity. */
    boolean m_46953_(BlockPos pos, boolean drop, net.minecraft.world.entity.Entity by);

    /** addFreshEntity. */
    boolean m_7967_(net.minecraft.world.entity.Entity entity);

    /** getRandom. */
    net.minecraft.util.RandomSource m_213780_();

    /** getServer, or null on a client. */
    net.minecraft.server.MinecraftServer m_7654_();

    /** isClientSide. */
    boolean m_5776_();

    /** scheduleTick for a block. */
    void m_186460_(BlockPos pos, net.minecraft.world.level.block.Block block, int delay);

    /** scheduleTick for a fluid. */
    void m_186469_(BlockPos pos, net.minecraft.world.level.material.Fluid fluid, int delay);

    /** getCurrentDifficultyAt. */
    net.minecraft.world.DifficultyInstance m_6436_(BlockPos pos);
}
