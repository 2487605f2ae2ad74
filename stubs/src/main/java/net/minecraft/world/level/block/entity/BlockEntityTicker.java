// Stand-in for Minecraft's BlockEntityTicker: only the members this mod calls.
package net.minecraft.world.level.block.entity;

/** Ticks a block entity. */
@FunctionalInterface
public interface BlockEntityTicker<T extends BlockEntity> {
    /** tick. */
    void m_155252_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.level.block.state.BlockState state, T blockEntity);
}
