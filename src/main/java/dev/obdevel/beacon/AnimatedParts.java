package dev.obdevel.beacon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import org.jetbrains.annotations.Nullable;

final class AnimatedParts {
    private AnimatedParts() {}

    static final class PartsEntity extends BlockEntity {
        PartsEntity(BlockPos pos, BlockState state) {
            super(ObdeVel.ANIMATED_PARTS_ENTITY.get(), pos, state);
        }

        /** The defense beacon's reward box for hoppers and pipes (see {@link StorageAccess#rewards}). */
        private LazyOptional<IItemHandler> rewards = LazyOptional.of(() -> StorageAccess.rewards(this));

        /** On the defense beacon the item handler is its reward box; the other stations have none. */
        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
            return cap == ForgeCapabilities.ITEM_HANDLER && m_58900_().m_60713_(ObdeVel.BEACON.get())
                    ? rewards.cast() : super.getCapability(cap, side);
        }

        /** Invalidates the reward box handler, so holders of it stop reaching the box. */
        @Override
        public void invalidateCaps() {
            super.invalidateCaps();
            rewards.invalidate();
        }

        /** A fresh reward box handler, as the invalidated one cannot be reused. */
        @Override
        public void reviveCaps() {
            super.reviveCaps();
            rewards = LazyOptional.of(() -> StorageAccess.rewards(this));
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
