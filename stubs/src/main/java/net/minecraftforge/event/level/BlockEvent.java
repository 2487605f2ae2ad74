// Stand-in for Forge's BlockEvent: blocks broken or placed.
package net.minecraftforge.event.level;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Carries the level, the position and the block state. */
public class BlockEvent extends Event {
    private final net.minecraft.world.level.LevelAccessor level;
    private final net.minecraft.core.BlockPos pos;
    private final net.minecraft.world.level.block.state.BlockState state;

    public BlockEvent(net.minecraft.world.level.LevelAccessor level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.level.block.state.BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public net.minecraft.world.level.LevelAccessor getLevel() {
        return level;
    }

    public net.minecraft.core.BlockPos getPos() {
        return pos;
    }

    public net.minecraft.world.level.block.state.BlockState getState() {
        return state;
    }

    /** A player breaks a block; cancelling keeps the block. */
    @Cancelable
    public static class BreakEvent extends BlockEvent {
        private final net.minecraft.world.entity.player.Player player;
        /**
         * exp stays 0 in this stub until setExpToDrop is called, unlike Forge, whose BreakEvent
         * constructor fills it with the block's experience drop when the player's tool can harvest
         * it.
         */
        private int exp;

        public BreakEvent(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
                net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.entity.player.Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public net.minecraft.world.entity.player.Player getPlayer() {
            return player;
        }

        public int getExpToDrop() {
            return isCanceled() ? 0 : exp;
        }

        public void setExpToDrop(int exp) {
            this.exp = exp;
        }
    }

    /** An entity places a block; cancelling undoes the placement. */
    @Cancelable
    public static class EntityPlaceEvent extends BlockEvent {
        private final net.minecraft.world.entity.Entity entity;
        private final net.minecraft.world.level.block.state.BlockState placedAgainst;

        public EntityPlaceEvent(net.minecraft.world.level.LevelAccessor level, net.minecraft.core.BlockPos pos,
                net.minecraft.world.level.block.state.BlockState placedBlock, net.minecraft.world.level.block.state.BlockState placedAgainst,
                net.minecraft.world.entity.Entity entity) {
            super(level, pos, placedBlock);
            this.entity = entity;
            this.placedAgainst = placedAgainst;
        }

        public net.minecraft.world.entity.Entity getEntity() {
            return entity;
        }

        public net.minecraft.world.level.block.state.BlockState getPlacedBlock() {
            return getState();
        }

        public net.minecraft.world.level.block.state.BlockState getPlacedAgainst() {
            return placedAgainst;
        }
    }
}
