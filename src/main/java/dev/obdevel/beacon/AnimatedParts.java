package dev.obdevel.beacon;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

final class AnimatedParts {
    private AnimatedParts() {}

    static final class PartsEntity extends BlockEntity {
        PartsEntity(BlockPos pos, BlockState state) {
            super(ObdeVel.ANIMATED_PARTS_ENTITY.get(), pos, state);
        }

        /**
         * Widens the render box by 2 blocks each way so animated parts reaching past the block are
         * not culled.
         */
        public AABB getRenderBoundingBox() {
            return new AABB(f_58858_).m_82400_(2.0);
        }
    }
}
