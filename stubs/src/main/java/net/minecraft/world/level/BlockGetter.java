// Stand-in for Minecraft's BlockGetter: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** Something block states and block entities can be read from. */
public interface BlockGetter extends LevelHeightAccessor {
    /** getBlockEntity, or null. */
    BlockEntity m_7702_(BlockPos pos);

    /** getBlockState; air where nothing is set. */
    BlockState m_8055_(BlockPos pos);

    /** getFluidState. */
    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
}
