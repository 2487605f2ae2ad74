// Stand-in for Minecraft's BaseContainerBlockEntity: only the members this mod calls.
package net.minecraft.world.level.block.entity;

/** A block entity that is a container. */
public abstract class BaseContainerBlockEntity extends BlockEntity implements net.minecraft.world.Container {
    protected BaseContainerBlockEntity(BlockEntityType<?> type, net.minecraft.core.BlockPos pos,
            net.minecraft.world.level.block.state.BlockState state) {
        super(type, pos, state);
    }
}
