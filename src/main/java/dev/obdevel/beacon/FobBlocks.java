/*
 * Defines the fob beacon's block, the item that places it, and the menu it opens. Placing the item
 * runs room and fob-rule checks first; only then does the block get placed. Once placed, the block
 * builds its structure through DefenseStructures on the server and registers itself with Fobs for
 * the player who placed it. Clicks on the block and menu buttons are passed on to Fobs on the
 * server. Replacing it with a different block removes the structure and tells Fobs the block is
 * gone.
 */
package dev.obdevel.beacon;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * Block, item and menu of the fob beacon.
 */
final class FobBlocks {
    private FobBlocks() {
    }

    static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    static final int TALL = 2;
    static final int WIDE = 1;
    static final int DEEP = 1;

    /**
     * The placeable fob beacon block: unbreakable, faces away from the
     * player who places it and builds its structure around itself.
     */
    static final class FobBlock extends Block implements EntityBlock {
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            // Each placed fob gets its own AnimatedParts.PartsEntity at its position.
            return new AnimatedParts.PartsEntity(pos, state);
        }

        FobBlock() {
            super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(-1, 3600000)
                .m_60955_()
                .m_60953_(s -> 7)
                .m_60918_(SoundType.f_56743_));
            // The default state faces NORTH; this only works because FACING is added to the state
            // definition below.
            m_49959_(f_49792_.m_61090_()
                .m_61124_(FobBlocks.FACING, Direction.NORTH));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(new Property[]{FobBlocks.FACING});
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            // FACING comes from m_122424_ of the context's m_8125_ direction; no other property is
            // set.
            return m_49966_()
                .m_61124_(FobBlocks.FACING, context.m_8125_().m_122424_());
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter getter,
            BlockPos pos, CollisionContext context) {
            // The block's own shape is the structure cell at offset 0,0,0, so it matches the shape
            // that DefenseStructures gives for the origin.
            return DefenseStructures.cell(state, 0, 0, 0);
        }

        @Override
        public PushReaction getPistonPushReaction(BlockState state) {
            // Pistons can neither push nor pull the fob, so the block cannot be moved away from
            // its structure.
            return PushReaction.BLOCK;
        }

        @Override
        public boolean canEntityDestroy(BlockState state, BlockGetter getter,
            BlockPos pos, Entity entity) {
            return false;
        }

        @Override
        public void m_6807_(BlockState state, Level level,
            BlockPos pos, BlockState old, boolean moving) {
            super.m_6807_(state, level, pos, old, moving);
            // The structure is installed only on a ServerLevel; a client-side placement does
            // nothing beyond super.
            if (level instanceof ServerLevel) {
                DefenseStructures.install(level, pos, state);
            }
        }

        @Override
        public void m_213897_(BlockState state, ServerLevel level,
            BlockPos pos, RandomSource random) {
            // This ServerLevel callback installs the structure again, through the same install
            // call used on placement.
            DefenseStructures.install(level, pos, state);
        }

        /** Registers the fob for the player who placed it. */
        @Override
        public void m_6402_(Level level, BlockPos pos, BlockState state,
            LivingEntity who, ItemStack stack) {
            super.m_6402_(level, pos, state, who, stack);
            // A fob is registered only when both the level and the placer are server-side; a
            // non-player placer leaves it unregistered.
            if (level instanceof ServerLevel server
                && who instanceof ServerPlayer player) {
                Fobs.planted(server, pos, player);
            }
        }

        @Override
        public void m_6810_(BlockState state, Level level, BlockPos pos,
            BlockState next, boolean moving) {
            // A mere state change of the same block keeps the structure.
            if (!state.m_60713_(next.m_60734_())) {
                // DefenseStructures.remove runs on both sides, but Fobs is told only on the
                // server; super runs last, after the cleanup.
                DefenseStructures.remove(level, pos);
                if (level instanceof ServerLevel server) {
                    Fobs.blockGone(server, pos);
                }
            }
            super.m_6810_(state, level, pos, next, moving);
        }

        @Override
        public InteractionResult m_6227_(BlockState state,
            Level level, BlockPos pos,
            Player player,
            InteractionHand hand, BlockHitResult hit) {
            // Client players fall through to the return with no action, so every Fobs call happens
            // on the server.
            if (player instanceof ServerPlayer sp) {
                // The controller requests removal, the rename item renames,
                // anything else opens the menu.
                var stack = sp.m_21120_(hand);
                // The controller is checked before the rename item, so a held controller always
                // requests removal and never renames.
                if (stack.m_150930_(ObdeVel.CONTROLLER.get())) {
                    Fobs.requestRemoval(sp, pos);
                } else if (stack.m_150930_(Items.f_42656_)) {
                    Fobs.rename(sp, pos, stack);
                } else {
                    Fobs.open(sp, pos);
                }
            }
            // Every branch returns the same result, chosen by the level's f_46443_ flag.
            return InteractionResult.m_19078_(level.f_46443_);
        }
    }

    static final class FobItem extends BlockItem {
        FobItem(Block block) {
            super(block, new Item.Properties()
                .m_41487_(16)
                .m_41497_(Rarity.UNCOMMON));
        }

        /**
         * Refuses placement where there is no room or where the fob rules
         * forbid it; the server tells the player why.
         */
        @Override
        public InteractionResult m_40576_(
            BlockPlaceContext context) {
            // The state comes from the block's own placement method, so the guard checks the same
            // facing the block would get.
            var state = m_40614_().m_5573_(context);
            // The room check comes first; a fob with no room gets the no_room message, and
            // plantProblem is not consulted.
            if (PlacementGuard.blocked(context, state)) {
                if (context.m_43723_() instanceof ServerPlayer player) {
                    Fobs.say(player, "fob.refused.no_room");
                }
                return PlacementGuard.refuse(context);
            }
            if (context.m_43725_() instanceof ServerLevel server) {
                // plantProblem returns null when planting is allowed, or else a key suffix; the
                // message passes MAX_FOBS before MIN_VILLAGERS, in that order.
                String problem = Fobs.plantProblem(server, context.m_8083_());
                if (problem != null) {
                    if (context.m_43723_() instanceof ServerPlayer player) {
                        Fobs.say(player, "fob.refused." + problem, FobRules.MAX_FOBS, FobRules.MIN_VILLAGERS);
                    }
                    return PlacementGuard.refuse(context);
                }
            } else if (Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT,
                () -> () -> FobOutlineClient.refused(context.m_8083_())))) {
                return InteractionResult.FAIL;
            }
            // settled receives super's result, so it runs only after the block has actually been
            // placed.
            return PlacementGuard.settled(context, super.m_40576_(context));
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            lines.add(Component.m_237115_("tooltip.eternal_defense.fob_beacon")
                .m_130940_(ChatFormatting.GRAY));
            // This rules line passes MIN_VILLAGERS before MAX_FOBS, the reverse of the refusal
            // message's argument order.
            lines.add(Component.m_237110_("tooltip.eternal_defense.fob_beacon.rules",
                FobRules.MIN_VILLAGERS, FobRules.MAX_FOBS)
                .m_130940_(ChatFormatting.DARK_AQUA));
            lines.add(Component.m_237115_("tooltip.eternal_defense.fob_beacon.raid")
                .m_130940_(ChatFormatting.RED));
        }
    }

    /**
     * The fob menu: carries the block position and its data; button
     * clicks are handed to the server side.
     */
    static final class FobMenu extends AbstractContainerMenu {
        /**
         * The block position the menu belongs to, used for server-side button handling and the
         * validity check.
         */
        final BlockPos pos;
        /**
         * The fob data sent with the menu; on the client it is never null, because client()
         * substitutes an empty tag.
         */
        final CompoundTag data;
        /**
         * Starts empty and is not final.
         */
        String message = "";

        FobMenu(int id, Inventory inv, BlockPos pos, CompoundTag data) {
            super(ObdeVel.FOB_MENU.get(), id);
            this.pos = pos;
            this.data = data;
        }

        static FobMenu client(int id, Inventory inv,
            FriendlyByteBuf buf) {
            // The position is read before the tag, so the server must write them in this same
            // order.
            var pos = buf.m_130135_();
            var data = buf.m_130260_();
            return new FobMenu(id, inv, pos,
                data == null ? new CompoundTag() : data);
        }

        @Override
        public boolean m_6366_(Player player, int id) {
            if (player instanceof ServerPlayer sp) {
                // Button ids go to Fobs only on the server; true is returned on both sides
                // whatever the id.
                Fobs.button(sp, pos, id);
            }
            return true;
        }

        @Override
        public ItemStack m_7648_(Player player, int index) {
            // Returns ItemStack.f_41583_ for any index; the constructor adds no slots of its own.
            return ItemStack.f_41583_;
        }

        @Override
        public boolean m_6875_(Player player) {
            // The menu stays open while the block at pos is either a fob beacon or a drill
            // harvester, and while the player's distance measure to the block's centre is at most
            // 64.
            return (player.m_9236_().m_8055_(pos).m_60713_(
                    ObdeVel.FOB_BEACON.get())
                || player.m_9236_().m_8055_(pos).m_60713_(
                    ObdeVel.DRILL_HARVESTER.get()))
                && player.m_20275_(pos.m_123341_() + 0.5,
                pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64;
        }
    }
}
