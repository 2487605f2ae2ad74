// Stand-in for Create's IBE: only the members this mod calls.
package com.simibubi.create.foundation.block;

import java.lang.reflect.Constructor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block with one block entity class and type. */
public interface IBE<T extends BlockEntity> extends EntityBlock {
    Class<T> getBlockEntityClass();

    BlockEntityType<? extends T> getBlockEntityType();

    /**
     * newBlockEntity: builds the block entity class through its (type, pos, state) constructor;
     * null when the class has none.
     */
    @Override
    default BlockEntity m_142194_(BlockPos pos, BlockState state) {
        try {
            // Builds the block entity by reflection, unlike Create, where the block entity type
            // creates it.
            Constructor<T> ctor = getBlockEntityClass()
                    .getDeclaredConstructor(BlockEntityType.class, BlockPos.class, BlockState.class);
            ctor.setAccessible(true);
            return ctor.newInstance(getBlockEntityType(), pos, state);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
