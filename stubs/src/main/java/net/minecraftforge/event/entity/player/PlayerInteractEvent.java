// Stand-in for Forge's PlayerInteractEvent: a player uses a hand on a block, an entity or the air.
package net.minecraftforge.event.entity.player;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Carries the hand, the position and face; cancelling stops the interaction with the cancellation result. */
public class PlayerInteractEvent extends PlayerEvent {
    private final net.minecraft.world.InteractionHand hand;
    private final net.minecraft.core.BlockPos pos;
    private final net.minecraft.core.Direction face;
    private net.minecraft.world.InteractionResult cancellationResult = net.minecraft.world.InteractionResult.PASS;

    protected PlayerInteractEvent(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand,
            net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) {
        super(player);
        this.hand = hand;
        this.pos = pos;
        this.face = face;
    }

    public net.minecraft.world.InteractionHand getHand() {
        return hand;
    }

    /** The stack in the hand used. */
    public net.minecraft.world.item.ItemStack getItemStack() {
        return getEntity().m_21120_(hand);
    }

    public net.minecraft.core.BlockPos getPos() {
        return pos;
    }

    public net.minecraft.core.Direction getFace() {
        return face;
    }

    public net.minecraft.world.level.Level getLevel() {
        return getEntity().m_9236_();
    }

    public net.minecraftforge.fml.LogicalSide getSide() {
        return getLevel().f_46443_ ? net.minecraftforge.fml.LogicalSide.CLIENT : net.minecraftforge.fml.LogicalSide.SERVER;
    }

    public net.minecraft.world.InteractionResult getCancellationResult() {
        return cancellationResult;
    }

    public void setCancellationResult(net.minecraft.world.InteractionResult result) {
        cancellationResult = result;
    }

    /** Right click on an entity at a spot on it. */
    @Cancelable
    public static class EntityInteractSpecific extends PlayerInteractEvent {
        private final net.minecraft.world.phys.Vec3 localPos;
        private final net.minecraft.world.entity.Entity target;

        public EntityInteractSpecific(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand,
                net.minecraft.world.entity.Entity target, net.minecraft.world.phys.Vec3 localPos) {
            super(player, hand, target.m_20183_(), null);
            this.localPos = localPos;
            this.target = target;
        }

        public net.minecraft.world.phys.Vec3 getLocalPos() {
            return localPos;
        }

        public net.minecraft.world.entity.Entity getTarget() {
            return target;
        }
    }

    /** Right click on an entity. */
    @Cancelable
    public static class EntityInteract extends PlayerInteractEvent {
        private final net.minecraft.world.entity.Entity target;

        public EntityInteract(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand,
                net.minecraft.world.entity.Entity target) {
            super(player, hand, target.m_20183_(), null);
            this.target = target;
        }

        public net.minecraft.world.entity.Entity getTarget() {
            return target;
        }
    }

    /** Right click on a block; the block's and the item's use can be allowed or denied. */
    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent {
        private Event.Result useBlock = Event.Result.DEFAULT;
        private Event.Result useItem = Event.Result.DEFAULT;
        private final net.minecraft.world.phys.BlockHitResult hitVec;

        public RightClickBlock(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand,
                net.minecraft.core.BlockPos pos, net.minecraft.world.phys.BlockHitResult hitVec) {
            super(player, hand, pos, hitVec.m_82434_());
            this.hitVec = hitVec;
        }

        public Event.Result getUseBlock() {
            return useBlock;
        }

        public Event.Result getUseItem() {
            return useItem;
        }

        public net.minecraft.world.phys.BlockHitResult getHitVec() {
            return hitVec;
        }

        public void setUseBlock(Event.Result triggerBlock) {
            useBlock = triggerBlock;
        }

        public void setUseItem(Event.Result triggerItem) {
            useItem = triggerItem;
        }

        @Override
        public void setCanceled(boolean canceled) {
            super.setCanceled(canceled);
            if (canceled) {
                useBlock = Event.Result.DENY;
                useItem = Event.Result.DENY;
            }
        }
    }

    /** Right click with an item in the air. */
    @Cancelable
    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
            super(player, hand, player.m_20183_(), null);
        }
    }

    /** Left click on a block (start, stop, abort or clientside hold of breaking). */
    @Cancelable
    public static class LeftClickBlock extends PlayerInteractEvent {
        /** The stage of the click. */
        public enum Action {
            START, STOP, ABORT, CLIENT_HOLD
        }

        /**
         * There is no setCanceled override here, so cancelling leaves useBlock and useItem as they
         * were, unlike Forge's LeftClickBlock, which sets both to DENY when cancelled, as
         * RightClickBlock does above.
         */
        private Event.Result useBlock = Event.Result.DEFAULT;
        private Event.Result useItem = Event.Result.DEFAULT;
        private final Action action;

        public LeftClickBlock(net.minecraft.world.entity.player.Player player, net.minecraft.core.BlockPos pos,
                net.minecraft.core.Direction face, Action action) {
            super(player, net.minecraft.world.InteractionHand.MAIN_HAND, pos, face);
            this.action = action;
        }

        public Action getAction() {
            return action;
        }

        public Event.Result getUseBlock() {
            return useBlock;
        }

        public Event.Result getUseItem() {
            return useItem;
        }

        public void setUseBlock(Event.Result triggerBlock) {
            useBlock = triggerBlock;
        }

        public void setUseItem(Event.Result triggerItem) {
            useItem = triggerItem;
        }
    }
}
