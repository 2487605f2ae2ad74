/*
 * Stores paper cups in a single-slot container kept by a block entity and hands them out one at a
 * time. A server-side, main-hand right-click on the block goes to the entity's take method. If the
 * player is sneaking with empty hands, it opens a menu over the same stock container instead.
 * Breaking the block spills the stock. The entity forwards container changes to its own change
 * flag and saves and reloads the stack under the Cups key. The container, the menu slot, loading,
 * shift-click transfer and take all filter through cup, so changing that one test changes every
 * path.
 */
package dev.obdevel.beacon;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * The paper-cup dispenser: it holds one item type, paper cups, stacked up to 64. Right-click
 * dispenses one cup (into the inventory, or dropped at the player's feet when it doesn't fit),
 * with a count message and sounds; shift+empty-hand right-click opens the stock screen to refill.
 * Breaking it drops the whole stock.
 */
final class CupDispenser {

    private CupDispenser() {}

    /** The one filter for the stock slot: nothing but paper cups. */
    static boolean cup(ItemStack stack) {
        return stack.m_150930_(ObdeVel.PAPER_CUP.get());
    }

    /** The cup item, with its tooltip line. */
    static final class PaperCup extends Item {
        PaperCup() {
            super(new Properties());
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tip, TooltipFlag flag) {
            // Adds one grey translated line to the tooltip, whatever the stack or flag.
            tip.add(Component.m_237115_("gui.eternal_defense.drinks.cup_tip").m_130940_(ChatFormatting.GRAY));
        }
    }

    /** The dispenser block: right-click takes a cup, shift-right-click with empty hands opens the stock. */
    static final class DispenserBlock extends KitchenBlock {

        DispenserBlock() {
            super(false);
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new DispenserEntity(pos, state);
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            // Only the main-hand call acts; the off-hand call is answered as consumed and does
            // nothing.
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.CONSUME;
            // A player that is not a ServerPlayer stops here with the same result the normal path
            // returns, so dispensing and menu opening run only on the server.
            if (!(player instanceof ServerPlayer sp)) return InteractionResult.m_19078_(level.f_46443_);
            // When BaseZone.disabled reports true for this position and player, the click is
            // consumed with no effect.
            if (BaseZone.disabled(level, pos, sp)) return InteractionResult.CONSUME;
            // A missing block entity, or one of another type, leaves the click without effect.
            if (!(level.m_7702_(pos) instanceof DispenserEntity dispenser)) {
                return InteractionResult.m_19078_(level.f_46443_);
            }
            if (sp.m_6144_()) {
                if (BowlDispenser.emptyHands(sp)) {
                    // The position is written into the open-screen buffer and DispenserMenu.client
                    // reads it back, so what is written here and what is read there must match.
                    NetworkHooks.openScreen(sp, dispenser, b -> b.m_130064_(pos));
                } else {
                    // Sneaking with something in hand only shows a translated hint; the menu stays
                    // closed.
                    sp.m_5661_(Component.m_237115_("gui.eternal_defense.dispenser.empty_hands"), true);
                }
            } else {
                dispenser.take(sp, state, (ServerLevel) level, pos);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        @Override
        public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
            // Cups drop only when the position turns into a different block; a state change of the
            // same block keeps the stock.
            if (!state.m_60713_(next.m_60734_()) && level.m_7702_(pos) instanceof DispenserEntity dispenser) {
                Containers.m_19002_(level, pos, dispenser.stock);
            }
            super.m_6810_(state, level, pos, next, moved);
        }
    }

    /** The stock in one slot, saved with the block and dropped when it breaks. */
    static final class DispenserEntity extends BlockEntity implements MenuProvider {

        /**
         * One-slot container whose overrides keep non-cup stacks out and tie its change
         * notifications to the block entity.
         */
        final SimpleContainer stock = new SimpleContainer(1) {
            @Override
            public boolean m_7013_(int slot, ItemStack stack) {
                return cup(stack);
            }

            @Override
            public void m_6836_(int slot, ItemStack stack) {
                // Setting a non-empty stack that fails cup is silently ignored, so direct slot
                // writes cannot insert other items; empty stacks still pass so the slot can be
                // cleared.
                if (stack.m_41619_() || cup(stack)) super.m_6836_(slot, stack);
            }

            @Override
            public void m_6596_() {
                super.m_6596_();
                // Forwards each container change to the block entity so the new contents are
                // marked for saving.
                DispenserEntity.this.m_6596_();
            }
        };

        DispenserEntity(BlockPos pos, BlockState state) {
            super(ObdeVel.CUP_DISPENSER_ENTITY.get(), pos, state);
        }

        /** One cup per use: into the inventory, or dropped at the player's feet when it doesn't fit. */
        void take(ServerPlayer player, BlockState state, ServerLevel level, BlockPos pos) {
            // An empty slot also fails the cup test, so an empty dispenser takes this branch: a
            // red message and a sound, with the stock untouched.
            if (!cup(stock.m_8020_(0))) {
                player.m_5661_(Component
                        .m_237115_("gui.eternal_defense.cups.empty").m_130940_(ChatFormatting.RED), true);
                level.m_5594_(null, pos, SoundEvents.f_11797_, SoundSource.BLOCKS, 0.8F, 1.0F);
                return;
            }
            // Removes exactly one cup from the slot; the rest stays in the container.
            ItemStack single = stock.m_7407_(0, 1);
            boolean pocketed = player.m_150109_().m_36054_(single);
            // If the cup could not be added and the stack is still non-empty, it is dropped at the
            // player instead; pocketed also decides whether the dropped line is added to the
            // message.
            if (!pocketed && !single.m_41619_()) player.m_36176_(single, false);
            // Marks the entity as changed so the lowered count is saved.
            m_6596_();
            // left is the count after removal: with 9 cups before, left is 8, giving taken_low in
            // gold; with 1 before, left is 0, giving taken_last, also gold; with 20 before, left
            // is 19, giving plain taken. The count is passed as the message argument.
            int left = stock.m_8020_(0).m_41613_();
            MutableComponent msg = Component.m_237110_(left == 0 ? "gui.eternal_defense.cups.taken_last"
                    : left <= 8 ? "gui.eternal_defense.cups.taken_low" : "gui.eternal_defense.cups.taken", left);
            if (left <= 8) msg = msg.m_130940_(ChatFormatting.GOLD);
            // When the cup was dropped, a further translated line is appended to the same message.
            if (!pocketed) msg = msg.m_7220_(Component.m_237115_("gui.eternal_defense.cups.dropped"));
            player.m_5661_(msg, true);
            level.m_5594_(null, pos, SoundEvents.f_11796_, SoundSource.BLOCKS, 0.6F, 1.3F);
            // The second sound plays at the player, with its pitch raised from 1.0 by a random
            // amount scaled by 0.3.
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12019_, SoundSource.PLAYERS,
                    0.5F, 1.0F + level.f_46441_.m_188501_() * 0.3F);
            // Six item particles spawn 0.7 above the block's base, offset 0.55 from the centre
            // along the facing's two horizontal components, with spreads 0.12, 0.1 and 0.12 and
            // speed 0.04.
            Direction face = state.m_61143_(DefenseStructures.FACING);
            level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(ObdeVel.PAPER_CUP.get())),
                    pos.m_123341_() + 0.5 + face.m_122429_() * 0.55, pos.m_123342_() + 0.7,
                    pos.m_123343_() + 0.5 + face.m_122431_() * 0.55, 6, 0.12, 0.1, 0.12, 0.04);
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            // Saved under the Cups key, which the load method reads back.
            tag.m_128365_("Cups", stock.m_8020_(0).m_41739_(new CompoundTag()));
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            // The slot is cleared first, so a tag with no valid cup stack leaves the dispenser
            // empty instead of keeping an earlier stock.
            stock.m_6211_();
            ItemStack loaded = ItemStack.m_41712_(tag.m_128469_("Cups"));
            // Stacks that fail cup are discarded, and the count is capped at DrinkRules.CUP_STOCK,
            // so a tag holding 100 cups loads min(CUP_STOCK, 100).
            if (cup(loaded)) stock.m_6836_(0, loaded.m_255036_(Math.min(DrinkRules.CUP_STOCK, loaded.m_41613_())));
        }

        @Override
        public Component m_5446_() {
            return Component.m_237115_("block.eternal_defense.cup_dispenser");
        }

        @Override
        public AbstractContainerMenu m_7208_(int containerId, Inventory inv, Player player) {
            // The server-side menu shares the entity's own stock container and keeps the entity
            // for the validity check.
            return new DispenserMenu(containerId, inv, stock, f_58858_, this);
        }
    }

    /** The stock screen: one cup-only slot plus the player's inventory. */
    static final class DispenserMenu extends AbstractContainerMenu {

        /**
         * Pixel layout: the stock slot sits at (15, 47), the main inventory rows start at y 125
         * with 18-pixel steps, and the hotbar is 58 below that, at y 183.
         */
        static final int STOCK_X = 15;
        static final int STOCK_Y = 47;
        static final int INV_Y = 125;

        final Container stock;
        final BlockPos pos;
        final DispenserEntity owner;

        DispenserMenu(int windowId, Inventory inv, Container stock, BlockPos pos, DispenserEntity owner) {
            super(ObdeVel.CUP_DISPENSER_MENU.get(), windowId);
            this.stock = stock;
            this.pos = pos;
            this.owner = owner;
            // Slot indexes follow the order they are added: 0 is the stock, 1 to 27 are the main
            // rows, 28 to 36 the hotbar. Quick-move relies on index 0 being the stock.
            m_38897_(new Slot(stock, 0, STOCK_X, STOCK_Y) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return cup(stack);
                }

                @Override
                public int m_6641_() {
                    // Limits the stock slot to DrinkRules.CUP_STOCK items.
                    return DrinkRules.CUP_STOCK;
                }
            });
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    // Inventory indexes 9 to 35 are the main rows; row 1, column 2 maps to index
                    // 20, drawn at x 44, y 143.
                    m_38897_(new Slot(inv, 9 + row * 9 + col, 8 + col * 18, INV_Y + row * 18));
                }
            }
            // Inventory indexes 0 to 8 form the hotbar row.
            for (int col = 0; col < 9; col++) m_38897_(new Slot(inv, col, 8 + col * 18, INV_Y + 58));
        }

        /** Client-side construction from the buffered position (no live entity on the other side). */
        static DispenserMenu client(int windowId, Inventory inv, FriendlyByteBuf buf) {
            // The client-side menu gets a new empty one-slot container and a null owner; slot
            // contents arrive through normal menu sync, and the null owner makes the validity
            // check fail on this side.
            return new DispenserMenu(windowId, inv, new SimpleContainer(1), buf.m_130135_(), null);
        }

        @Override
        public boolean m_6875_(Player player) {
            // Besides the first two player and level checks, the menu stays open only while the
            // block entity at pos is still this same owner, BaseZone.problem reports nothing, and
            // the player is within 8 blocks (squared distance 64) of the block centre. Replacing
            // the dispenser closes the menu because the entity no longer matches.
            return !player.m_5833_() && player.m_9236_().m_46805_(pos)
                    && owner != null && player.m_9236_().m_7702_(pos) == owner
                    && BaseZone.problem(player.m_9236_(), pos) == null
                    && player.m_20238_(pos.m_252807_()) <= 64;
        }

        @Override
        public ItemStack m_7648_(Player player, int index) {
            // Out-of-range indexes and empty slots return empty, which ends a repeated shift-click
            // transfer.
            if (index < 0 || index >= f_38839_.size()) return ItemStack.f_41583_;
            Slot slot = f_38839_.get(index);
            if (!slot.m_6657_()) return ItemStack.f_41583_;
            ItemStack stack = slot.m_7993_();
            ItemStack copy = stack.m_41777_();
            // The stock moves into slots 1 to 36, filling from the end so the hotbar fills first;
            // any other slot moves only cups, and only into slot 0.
            if (index == 0) {
                if (!m_38903_(stack, 1, f_38839_.size(), true)) return ItemStack.f_41583_;
            } else if (cup(stack) && m_38903_(stack, 0, 1, false)) {
                // cups went into the stock slot
            } else {
                return ItemStack.f_41583_;
            }
            // After the move, the slot is emptied or marked changed and then notified of the take;
            // the pre-move copy is returned as the result.
            if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            else slot.m_6654_();
            slot.m_142406_(player, stack);
            return copy;
        }
    }
}
