/*
 * Handles the Drill Harvester block, its item and its block entity. The harvester is planted on an
 * Infected Core and turns it into a fob that accrues Infected Ardent. Using the item on a core
 * calls plant(), which checks every refusal first, then swaps the core for the harvester block,
 * registers a fob in FobData and consumes the item. After that, second() is called per fob to
 * accrue while closed() reports no reason, cut shipment boxes and push the running flag to the
 * DrillEntity so clients can see it. state() packs the same status into a tag for display.
 */
package dev.obdevel.beacon;

import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The Drill Harvester.
 *
 * Planted on an Infected Core, it turns the core into a fob that accrues Infected Ardent
 * and packs it into shipment boxes, but only while the fob's route is open.
 */
final class DrillHarvester {
    private DrillHarvester() {}

    /** The outline over the harvester block and the one above it. */
    static final VoxelShape WHOLE = Shapes.m_83048_(0.03125, 0.0, 0.03125, 0.96875, 1.95, 0.96875);

    /**
     * The planted harvester: two blocks tall, unbreakable, and where players open, rename or
     * remove the fob.
     */
    static final class HarvesterBlock extends Block implements EntityBlock, DefenseStructures.Footprint {
        /**
         * A hardness of -1 makes the block unmineable, and the huge resistance makes it survive
         * explosions. It gives off light level 7 and starts facing north.
         */
        HarvesterBlock() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(-1f, 3_600_000f).m_60955_()
                    .m_60953_(state -> 7)
                    .m_60918_(SoundType.f_56743_));
            m_49959_(f_49792_.m_61090_().m_61124_(DefenseStructures.FACING, Direction.NORTH));
        }

        @Override
        public List<BlockPos> extra(BlockPos ground, BlockState state) {
            // The footprint adds only the block directly above the ground position, which makes
            // the harvester two blocks tall.
            return List.of(ground.m_7494_());
        }

        @Override
        public VoxelShape whole(BlockState state) {
            // The outline is inset by 1/32 on each side and stands 1.95 blocks high, so it covers
            // both cells.
            return WHOLE;
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            // No super call is made, so FACING is the only state property.
            b.m_61104_(DefenseStructures.FACING);
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext ctx) {
            // Takes the opposite of the placer's horizontal facing, so the front points back at
            // the player.
            return m_49966_().m_61124_(DefenseStructures.FACING, ctx.m_8125_().m_122424_());
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            // Collision uses only the ground cell's shape from DefenseStructures at offset 0,0,0.
            return DefenseStructures.cell(state, 0, 0, 0);
        }

        public PushReaction getPistonPushReaction(BlockState state) {
            // Pistons can neither push nor pull the harvester.
            return PushReaction.BLOCK;
        }

        @Override
        public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
            // No entity can break it, whether by its own destruction or by moving blocks.
            return false;
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new DrillEntity(pos, state);
        }

        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
            super.m_6807_(state, level, pos, old, moving);
            // The structure is installed only on the server. The scheduled tick below repeats the
            // same install.
            if (level instanceof ServerLevel) DefenseStructures.install(level, pos, state);
        }

        @Override
        public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            DefenseStructures.install(level, pos, state);
        }

        @Override
        public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
            // Cleanup runs only when the block is replaced by a different block. A state change,
            // such as a new facing, does not tear down the structure or drop the fob.
            if (!state.m_60713_(next.m_60734_())) {
                DefenseStructures.remove(level, pos);
                if (level instanceof ServerLevel server) Fobs.blockGone(server, pos);
            }
            super.m_6810_(state, level, pos, next, moving);
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                         InteractionHand hand, BlockHitResult hit) {
            // Only the server acts here. Holding the controller asks to remove the fob, the other
            // listed item renames it from the held stack, and anything else opens the fob screen.
            if (player instanceof ServerPlayer p) {
                ItemStack held = p.m_21120_(hand);
                if (held.m_150930_(ObdeVel.CONTROLLER.get())) {
                    Fobs.requestRemoval(p, pos);
                } else if (held.m_150930_(Items.f_42656_)) {
                    Fobs.rename(p, pos, held);
                } else {
                    Fobs.open(p, pos);
                }
            }
            // Returns success on the client and consume on the server.
            return net.minecraft.world.InteractionResult.m_19078_(level.f_46443_);
        }
    }

    /* ==================================================================== item */

    static final class HarvesterItem extends BlockItem {
        HarvesterItem(Block block) {
            // Stacks to 16 and shows the uncommon rarity.
            super(block, new Item.Properties()
                    .m_41487_(16)
                    .m_41497_(Rarity.UNCOMMON));
        }

        @Override
        public InteractionResult m_6225_(UseOnContext ctx) {
            Level level = ctx.m_43725_();
            BlockPos clicked = ctx.m_8083_();
            // Refuses any block other than an Infected Core and tells the player why in the action
            // bar.
            if (!level.m_8055_(clicked).m_60713_(InfectionBlocks.CORE.get())) {
                if (ctx.m_43723_() instanceof ServerPlayer p) say(p, "harvester.refused.not_core");
                return net.minecraft.world.InteractionResult.FAIL;
            }
            // Only the server plants the harvester. The client returns SUCCESS without changing
            // anything.
            if (level instanceof ServerLevel server && ctx.m_43723_() instanceof ServerPlayer p) {
                return plant(server, clicked, p, ctx.m_43722_(), ctx.m_8125_().m_122424_())
                        ? net.minecraft.world.InteractionResult.CONSUME : net.minecraft.world.InteractionResult.FAIL;
            }
            return net.minecraft.world.InteractionResult.SUCCESS;
        }

        // Never an ordinary placement onto air.
        @Override
        public InteractionResult m_40576_(BlockPlaceContext ctx) {
            // Planting goes only through plant(), which sets the block itself.
            return net.minecraft.world.InteractionResult.FAIL;
        }

        @Override
        public void m_7373_(ItemStack stack, net.minecraft.world.level.Level level, List<Component> lines, TooltipFlag flag) {
            lines.add(Component.m_237115_("tooltip.eternal_defense.drill_harvester").m_130940_(ChatFormatting.GRAY));
            // The rate line passes the literal 8 as its argument.
            lines.add(Component.m_237110_("tooltip.eternal_defense.drill_harvester.rate",
                    8).m_130940_(ChatFormatting.DARK_AQUA));
        }
    }

    /* ================================================================= entity */

    static final class DrillEntity extends BlockEntity {
        /** Mirrored to the client. */
        boolean running;

        DrillEntity(BlockPos pos, BlockState state) {
            super(ObdeVel.DRILL_HARVESTER_ENTITY.get(), pos, state);
        }

        /** Sets whether the drill is running and sends a change to clients. */
        void running(boolean value) {
            // Returns early when the value is unchanged, so no save mark or client update is sent.
            if (running == value) return;
            running = value;
            m_6596_();
            // Block flag 3 sends a block update, which carries the update tag below to clients.
            if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            tag.m_128379_("Running", running);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            // A save without the key reads as false, so the drill starts out not running.
            running = tag.m_128471_("Running");
        }

        @Override
        public CompoundTag m_5995_() {
            CompoundTag tag = new CompoundTag();
            // The client update tag carries only the running flag, not the full saved data.
            tag.m_128379_("Running", running);
            return tag;
        }

        @Override
        public Packet<ClientGamePacketListener> m_58483_() {
            return ClientboundBlockEntityDataPacket.m_195640_(this);
        }
    }

    /* ================================================================= planting */

    /** Plants a harvester on an Infected Core; false, with a message to the player, when refused. */
    static boolean plant(ServerLevel level, BlockPos pos, ServerPlayer player,
                         ItemStack stack, Direction facing) {
        InfectionData.Heart heart = Infection.heart(level, pos);
        // The player owns the core only if a heart exists, its core is exactly this position and
        // the heart is in the CORE state.
        boolean owned = heart != null
                && pos.equals(heart.core)
                && heart.state == InfectionData.State.CORE;
        // Every refusal is checked before the block is touched.
        boolean installed = CampaignData.get(level.m_7654_().m_129783_()).installed();
        // The block above must be replaceable, because the harvester occupies it.
        boolean space = level.m_8055_(pos.m_7494_()).m_247087_();
        // Returns a key suffix naming the first problem, or null when planting may go ahead.
        String refused = HarvesterRules.placeProblem(
                level.m_46472_() == Level.f_46428_, true, owned, installed, space);
        if (refused != null) {
            say(player, "harvester.refused." + refused);
            return false;
        }

        // The core block is replaced before the fob is registered.
        level.m_7731_(pos, ObdeVel.DRILL_HARVESTER.get().m_49966_()
                .m_61124_(DefenseStructures.FACING, facing), 3);
        FobData data = FobData.get(level);
        FobData.Fob fob = data.addHarvester(pos, level.m_46467_());
        // FobZone drops anything it holds for the new fob's id.
        FobZone.forget(fob.id);

        // Creative players keep the item.
        if (!player.m_7500_()) stack.m_41774_(1);
        HeartMissions.reclaim(level, InfectionData.get(level), heart);

        Fobs.announce(level, Component.m_237110_("gui.eternal_defense.harvester.planted",
                player.m_5446_(), fob.name));
        level.m_5594_(null, pos, SoundEvents.f_11671_,
                SoundSource.BLOCKS, 1f, 0.6f);
        LogUtils.getLogger()
                .info("[fob] {} set on an Infected Core at {} by {}", fob.name, pos.m_123344_(),
                        player.m_36316_().getName());
        return true;
    }

    /* ========================================================= harvesting */

    /** Why this fob is not harvesting this second, or null when it is. */
    static String closed(ServerLevel level, FobData.Fob fob) {
        return HarvesterRules.closed(CampaignData.get(level.m_7654_().m_129783_()).installed(),
                SupplyCatapult.present(level, fob));
    }

    /** Accrue for one second and cut a box when enough has built up. */
    static void second(ServerLevel level, FobData data, FobData.Fob fob) {
        boolean open = closed(level, fob) == null;
        if (open) {
            // Accrual and saving happen only while the route is open. A closed fob keeps its
            // current total.
            fob.harvested = HarvesterRules.after(fob.harvested, 20L);
            // One box of four at a time, only when none is already waiting and there is room.
            if (fob.harvested >= HarvesterRules.BATCH && queued(fob) == 0 && fob.shipments.size() < 4) {
                fob.shipments.add(box(HarvesterRules.BATCH));
                // Subtracting BATCH instead of zeroing keeps any surplus. For example, BATCH + 3
                // leaves 3 after the box is cut.
                fob.harvested -= HarvesterRules.BATCH;
            }
            data.m_77762_();
        }
        // The block shows whether the harvester is running.
        if (level.m_46805_(fob.pos) && level.m_7702_(fob.pos) instanceof DrillEntity drill) {
            drill.running(open);
        }
    }

    /** Harvest boxes already waiting, not yet on their way. */
    static int queued(FobData.Fob fob) {
        int n = 0;
        for (CompoundTag d : fob.shipments) {
            // Counts harvest boxes whose stage is anything but "flying". A box with no stage reads
            // as "" and so counts as waiting.
            if (d.m_128471_("harvest") && !d.m_128461_("stage").equals("flying")) n++;
        }
        return n;
    }

    /** One shipment box of harvested Infected Ardent, shaped like a sent one. */
    static CompoundTag box(int count) {
        // The ItemStack is written into a one-entry list.
        ListTag items = new ListTag();
        items.add(new ItemStack(InfectionBlocks.INFECTED_ARDENT.get(), count).m_41739_(new CompoundTag()));
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("items", items);
        tag.m_128379_("harvest", true);
        // The box starts in the "wait" stage with a due time of 0.
        tag.m_128359_("stage", "wait");
        tag.m_128356_("due", 0L);
        tag.m_128359_("item", "eternal_defense:infected_ardent_energy");
        tag.m_128359_("name", InfectionBlocks.INFECTED_ARDENT.get().m_5524_());
        tag.m_128405_("count", count);
        return tag;
    }

    /** Writes the harvester's status into {@code out}. */
    static void state(ServerLevel level, FobData.Fob fob, CompoundTag out) {
        out.m_128379_("harvester", true);
        out.m_128347_("harvested", fob.harvested);
        out.m_128405_("perHour", HarvesterRules.PER_HOUR);
        out.m_128405_("batch", HarvesterRules.BATCH);
        String why = closed(level, fob);
        out.m_128359_("route", why == null ? "open" : why);
        // nextBox is -1 when the route is closed. Otherwise it comes from the harvested total.
        out.m_128356_("nextBox", why == null ? HarvesterRules.nextBox(fob.harvested) : -1L);
        // Only boxes still waiting count toward boxes, not those already flying.
        out.m_128405_("boxes", queued(fob));
    }

    static void say(ServerPlayer player, String key, Object... args) {
        // The key is prefixed with "gui.eternal_defense.", and the message is shown in gold in the
        // action bar rather than in chat.
        player.m_5661_(Component.m_237110_("gui.eternal_defense." + key, args)
                .m_130940_(ChatFormatting.GOLD), true);
    }
}
