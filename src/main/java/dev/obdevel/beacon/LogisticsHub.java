/*
 * Runs a 3x3x3 storage structure made of one anchor block with a HubEntity and 26 part blocks with
 * PartEntity. Every cell routes item-handler requests to one shared record that HubData looks up
 * by UUID. HubItem checks zone rules and free space, asks HubData.place for a record, sets the
 * anchor and lets heal() build and link the parts. The anchor entity re-registers a missing
 * record, syncs an occupied flag to clients every 20 ticks and heals every 40. Breaking a part
 * breaks the anchor, whose removal spills storage, frees the record and clears its parts, while
 * relocate() detaches the record so a hub item can restore it.
 */
package dev.obdevel.beacon;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * The 3x3x3 Logistics Hub: one anchor cell plus 26 invisible part cells, all
 * linked to one hub record whose storage they expose as an item handler.
 * While the hub holds items, no player outside creative mode may break any cell.
 */
final class LogisticsHub {
    /**
     * Holds only static members and nested types, so it is never instantiated.
     */
    private LogisticsHub() {}

    // ---- world layout ---------------------------------------------------

    /** Offset of a part cell from the anchor, shifted into 0..2. */
    static final IntegerProperty DX = IntegerProperty.m_61631_("dx", 0, 2);
    /**
     * DX, DY and DZ each store the offset from the anchor plus one. For example, DX=2 means the
     * part sits at x+1, and anchor() walks back by 1-2=-1.
     */
    static final IntegerProperty DY = IntegerProperty.m_61631_("dy", 0, 2);
    static final IntegerProperty DZ = IntegerProperty.m_61631_("dz", 0, 2);

    // ---- blocks ---------------------------------------------------------

    /** The anchor cell of the hub. */
    static class HubBlock extends Block implements EntityBlock {
        /**
         * Sets a default state facing north; FACING must be declared in m_7926_ below for that
         * default to be set.
         */
        HubBlock() {
            super(Properties.m_284310_().m_60913_(5.0F, 3_600_000.0F).m_60955_().m_60918_(SoundType.f_56743_)
                    .m_60953_(s -> 6));
            m_49959_(this.f_49792_.m_61090_().m_61124_(DefenseStructures.FACING, Direction.NORTH));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            // FACING is the only property, so anchor states differ only in direction, which
            // HubItem sets at placement.
            b.m_61104_(DefenseStructures.FACING);
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            // A new HubEntity starts with no hubId; it is linked later by HubItem or by serverTick
            // when no valid record is found.
            return new HubEntity(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                      BlockEntityType<T> type) {
            // A ticker is returned only when f_46443_ is false and the type is the hub entity
            // type; that type check is what makes the cast to HubEntity hold.
            return !level.f_46443_ && type == ObdeVel.LOGISTICS_HUB_ENTITY.get()
                    ? (l, p, s, be) -> ((HubEntity) be).serverTick() : null;
        }

        @Override
        public InteractionResult m_6227_(BlockState s, Level l, BlockPos p, Player player, InteractionHand hand,
                                         BlockHitResult hit) {
            // Both block types share open(), which resolves the anchor from whichever cell was
            // clicked.
            return open(l, p, player, hand);
        }

        public PushReaction getPistonPushReaction(BlockState s) {
            // Pistons cannot move the anchor away from the position its record names as anchor.
            return PushReaction.BLOCK;
        }

        @Override
        public float m_5880_(BlockState s, Player p, BlockGetter l, BlockPos pos) {
            // guarded() works on the anchor resolved from pos, so for this block it reads its own
            // HubEntity or record; while it holds, 0 replaces the inherited value.
            return guarded(l, pos, p) ? 0f : super.m_5880_(s, p, l, pos);
        }

        @Override
        public void m_6256_(BlockState s, Level l, BlockPos pos, Player p) {
            // say() prefixes the key, so the player sees the gui.eternal_defense.hub.empty_first
            // message.
            if (!l.f_46443_ && guarded(l, pos, p)) say(p, "empty_first");
        }

        @Override
        public boolean onDestroyedByPlayer(BlockState s, Level l, BlockPos pos, Player p, boolean willHarvest,
                                           FluidState fluid) {
            // Returning false leaves the anchor in place, so a guarded player cannot remove it
            // even when the break goes through.
            if (guarded(l, pos, p)) {
                if (!l.f_46443_) say(p, "empty_first");
                return false;
            }
            return super.onDestroyedByPlayer(s, l, pos, p, willHarvest, fluid);
        }

        /** No entity may break the HUB. */
        @Override
        public boolean canEntityDestroy(BlockState s, BlockGetter l, BlockPos pos, Entity e) {
            return false;
        }

        @Override
        public boolean canDropFromExplosion(BlockState s, BlockGetter l, BlockPos pos, Explosion e) {
            return false;
        }

        /**
         * The empty override leaves the anchor standing after an explosion, and
         * canDropFromExplosion above also yields no drop.
         */
        @Override
        public void onBlockExploded(BlockState s, Level l, BlockPos pos, Explosion e) {}

        @Override
        public boolean isFlammable(BlockState s, BlockGetter l, BlockPos pos, Direction d) {
            return false;
        }

        @Override
        public ItemStack m_7397_(BlockGetter l, BlockPos pos, BlockState s) {
            // The item returned has no tag, so it carries no HubId and links to no existing record
            // when placed.
            return new ItemStack(ObdeVel.LOGISTICS_HUB_ITEM.get());
        }

        @Override
        public void m_213897_(BlockState s, ServerLevel l, BlockPos pos, RandomSource r) {
            // Scheduled ticks on the anchor, such as those PartBlock.m_6810_ requests when a part
            // disappears, are answered by rebuilding the outer cells.
            if (l.m_7702_(pos) instanceof HubEntity be) be.heal();
        }

        @Override
        public void m_6810_(BlockState oldState, Level level, BlockPos pos, BlockState newState,
                            boolean movedByPiston) {
            // Acts only when f_46443_ is false and the block type really changes, so a state
            // change that keeps HubBlock, such as a new FACING, does not tear the hub down.
            if (!level.f_46443_ && !oldState.m_60713_(newState.m_60734_()) && level instanceof ServerLevel sl) {
                // The anchor left: spill whatever was still stored and free the record.
                HubData data = HubData.get(sl);
                // Only a record that is placed and names this position as its anchor is drained
                // and removed; any other record is left as it is.
                HubData.Hub hub = level.m_7702_(pos) instanceof HubEntity be ? data.hub(be.hubId) : null;
                if (hub != null && hub.placed && hub.anchor.equals(pos)) {
                    // drain() hands back the stored stacks, which are dropped at the block centre
                    // 0.2 above its base; the log line appears only when something was spilled.
                    List<ItemStack> spill = hub.storage.drain();
                    for (ItemStack stack : spill) {
                        Containers.m_18992_(sl, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.2D,
                                pos.m_123343_() + 0.5D, stack);
                    }
                    if (!spill.isEmpty()) {
                        LogUtils.getLogger().info("[Logistics Hub] the Hub at {} was removed while holding {} stacks: dropped them",
                                pos.m_123344_(), spill.size());
                    }
                    data.remove(hub);
                }
                // Clear the parts that still belong to this anchor.
                for (BlockPos p : cells(pos)) {
                    if (p.equals(pos) || !level.m_46805_(p)) continue;
                    BlockState at = level.m_8055_(p);
                    if (at.m_60713_(ObdeVel.LOGISTICS_HUB_PART.get()) && anchor(level, p).equals(pos)) {
                        level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
            super.m_6810_(oldState, level, pos, newState, movedByPiston);
        }
    }

    /** The invisible outer cells of the hub. */
    static class PartBlock extends Block implements EntityBlock {
        PartBlock() {
            super(Properties.m_284310_().m_60913_(5.0F, 3_600_000.0F).m_60955_().m_60918_(SoundType.f_56743_));
            // The default offsets 1,1,1 resolve to the part's own position in anchor(); heal()
            // always places states built by part() instead.
            m_49959_(this.f_49792_.m_61090_()
                    .m_61124_(DX, 1).m_61124_(DY, 1).m_61124_(DZ, 1));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            b.m_61104_(DX, DY, DZ);
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            // Creation goes through the static partFactory field, so replacing that field changes
            // which entity parts receive.
            return partFactory.m_155267_(pos, state);
        }

        @Override
        public RenderShape m_7514_(BlockState s) {
            return RenderShape.INVISIBLE; // the anchor renders the structure
        }

        public PushReaction getPistonPushReaction(BlockState s) {
            return PushReaction.BLOCK;
        }

        @Override
        public InteractionResult m_6227_(BlockState s, Level l, BlockPos p, Player player, InteractionHand hand,
                                         BlockHitResult hit) {
            return open(l, p, player, hand);
        }

        @Override
        public float m_5880_(BlockState s, Player p, BlockGetter l, BlockPos pos) {
            // guarded() resolves this part to its anchor first, so all 26 parts share the anchor's
            // occupancy.
            return guarded(l, pos, p) ? 0f : super.m_5880_(s, p, l, pos);
        }

        @Override
        public void m_6256_(BlockState s, Level l, BlockPos pos, Player p) {
            if (!l.f_46443_ && guarded(l, pos, p)) say(p, "empty_first");
        }

        @Override
        public boolean onDestroyedByPlayer(BlockState s, Level l, BlockPos pos, Player p, boolean willHarvest,
                                           FluidState fluid) {
            if (guarded(l, pos, p)) {
                if (!l.f_46443_) say(p, "empty_first");
                return false;
            }
            // Breaking a part tears the whole outpost down.
            BlockPos anchor = anchor(l, pos);
            if (!l.f_46443_ && l.m_8055_(anchor).m_60713_(ObdeVel.LOGISTICS_HUB.get())) {
                l.m_46953_(anchor, !p.m_7500_(), p);
            }
            return super.onDestroyedByPlayer(s, l, pos, p, willHarvest, fluid);
        }

        @Override
        public boolean canEntityDestroy(BlockState s, BlockGetter l, BlockPos pos, Entity e) {
            return false;
        }

        @Override
        public boolean canDropFromExplosion(BlockState s, BlockGetter l, BlockPos pos, Explosion e) {
            return false;
        }

        @Override
        public void onBlockExploded(BlockState s, Level l, BlockPos pos, Explosion e) {}

        @Override
        public boolean isFlammable(BlockState s, BlockGetter l, BlockPos pos, Direction d) {
            return false;
        }

        @Override
        public ItemStack m_7397_(BlockGetter l, BlockPos pos, BlockState s) {
            return new ItemStack(ObdeVel.LOGISTICS_HUB_ITEM.get());
        }

        @Override
        public void m_6810_(BlockState oldState, Level level, BlockPos pos, BlockState newState,
                            boolean movedByPiston) {
            // The anchor is recomputed from oldState's offsets rather than with anchor(), which
            // reads whatever state the level now holds at pos.
            if (!level.f_46443_ && !oldState.m_60713_(newState.m_60734_())) {
                // A part vanished: schedule a tick on the anchor so it heals the structure.
                BlockPos anchor = pos.m_7918_(1 - oldState.m_61143_(DX), 1 - oldState.m_61143_(DY),
                        1 - oldState.m_61143_(DZ));
                if (level.m_46805_(anchor) && level.m_8055_(anchor).m_60713_(ObdeVel.LOGISTICS_HUB.get())) {
                    // A tick is requested only when m_46805_ holds for the anchor and a HubBlock
                    // stands there; HubBlock.m_213897_ answers it by calling heal().
                    level.m_186460_(anchor, level.m_8055_(anchor).m_60734_(), 2);
                }
            }
            super.m_6810_(oldState, level, pos, newState, movedByPiston);
        }
    }

    // ---- cells ----------------------------------------------------------

    /** A cell that links to a hub record. */
    interface Cell {
        /**
         * Returns null for a cell that has not been linked yet.
         */
        @Nullable UUID hubId();

        /**
         * Replaces any previous id; CellEntity also marks itself changed so the new id is saved.
         */
        void link(UUID id);
    }

    /** Forge capability routing shared by anchor + part entities. */
    static <T> LazyOptional<T> itemHandler(@Nullable Level level, @Nullable UUID id) {
        // Only a ServerLevel with a non-null id can resolve a record. A client level, an unlinked
        // cell or an id with no record gives an empty optional, so no inventory is exposed. The
        // record is looked up on every call, so a cell relinked by heal() routes to the new hub at
        // once.
        if (level instanceof ServerLevel sl && id != null) {
            HubData.Hub hub = HubData.get(sl).hub(id);
            if (hub != null) return hub.handler(sl).cast();
        }
        return LazyOptional.empty();
    }

    /** A cell exposes its hub's storage; it has no inventory of its own. */
    static abstract class CellEntity extends BlockEntity implements Cell {
        /**
         * Saved under the key Hub; null until link() runs or a saved id is loaded.
         */
        @Nullable UUID hubId;

        CellEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
            super(type, pos, state);
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
            // The side is ignored for items: every face of every linked cell exposes the same hub
            // storage.
            if (cap == ForgeCapabilities.ITEM_HANDLER) return itemHandler(f_58857_, hubId);
            return super.getCapability(cap, side);
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            // An unlinked cell writes no Hub key, and m_142466_ then reads it back as null.
            if (hubId != null) tag.m_128362_("Hub", hubId);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            hubId = tag.m_128403_("Hub") ? tag.m_128342_("Hub") : null;
        }

        @Override
        public @Nullable UUID hubId() {
            return hubId;
        }

        @Override
        public void link(UUID id) {
            this.hubId = id;
            m_6596_();
        }
    }

    /**
     * The anchor: keeps the hub record alive, reports occupancy to clients
     * and heals the outer cells.
     */
    static final class HubEntity extends CellEntity {
        /** Whether the hub currently holds items. */
        boolean occupied;
        /**
         * Counts serverTick calls since the entity was created; it is not saved, so the 20 and 40
         * tick phases restart after a reload.
         */
        private int ticks;

        HubEntity(BlockPos pos, BlockState state) {
            super(ObdeVel.LOGISTICS_HUB_ENTITY.get(), pos, state);
        }

        void serverTick() {
            if (!(f_58857_ instanceof ServerLevel sl)) return;
            // Work happens once every 20 calls, and because a multiple of 40 is also a multiple of
            // 20, heal() runs on every second working call: calls 20, 40 and 60 work, while 40 and
            // 80 also heal.
            if (++ticks % 20 != 0) return;
            HubData data = HubData.get(sl);
            HubData.Hub hub = data.hub(hubId);
            // A record counts as valid only if it exists, is placed and names this position as its
            // anchor. This catches an anchor whose id was lost or whose record moved elsewhere;
            // place() receives a null wanted id and the current FACING.
            if (hub == null || !hub.anchor.equals(f_58858_) || !hub.placed) {
                // No valid record: register a new one for the block that
                // stands here; missing cells are rebuilt by heal().
                hub = data.place(null, sl.m_46472_(), f_58858_,
                        m_58900_().m_61143_(DefenseStructures.FACING));
                link(hub.id);
            }
            hub.working(sl);
            boolean now = !hub.storage.isEmpty();
            // Only a change in occupancy is stored and sent. The m_7260_ call passes the same old
            // and new state, so the block is unchanged; clients receive only the new flag, which
            // occupied() then reads.
            if (now != occupied) {
                occupied = now;
                m_6596_();
                sl.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
            }
            if (ticks % 40 == 0) heal();
        }

        /** Rebuild missing outer cells and link them to this hub. */
        void heal() {
            // Nothing is rebuilt until the anchor is linked, so parts are never placed without an
            // id to give them.
            if (!(f_58857_ instanceof ServerLevel sl) || hubId == null) return;
            for (BlockPos p : cells(f_58858_)) {
                if (p.equals(f_58858_) || !sl.m_46805_(p)) continue;
                // part() gets the offset from the anchor; for example, p one block east at the
                // same y and z gives DX=2, DY=1, DZ=1.
                BlockState want = part(p.m_123341_() - f_58858_.m_123341_(),
                        p.m_123342_() - f_58858_.m_123342_(), p.m_123343_() - f_58858_.m_123343_());
                // A cell already holding exactly the wanted state skips placement and goes
                // straight to the relink check.
                if (sl.m_8055_(p) != want) {
                    // Only rebuild into replaceable space without a block entity.
                    if (!sl.m_8055_(p).m_247087_() || sl.m_7702_(p) != null) continue;
                    sl.m_7731_(p, want, 3);
                }
                // Re-link every cell that points at another hub.
                if (sl.m_7702_(p) instanceof Cell part && !hubId.equals(part.hubId())) {
                    // Reached only for cells that hold the wanted part state, either already or
                    // just placed; a part with other offsets has a block entity and was skipped
                    // above.
                    part.link(hubId);
                }
            }
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            // Occupied is saved next to the id, so the flag is known right after loading, before
            // the first working tick.
            tag.m_128379_("Occupied", occupied);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            occupied = tag.m_128471_("Occupied");
        }

        @Override
        public CompoundTag m_5995_() {
            // The update tag holds only Occupied, matching handleUpdateTag and onDataPacket, which
            // read nothing else; the hub id is never sent to clients.
            CompoundTag t = new CompoundTag();
            t.m_128379_("Occupied", occupied);
            return t;
        }

        @Override
        public void handleUpdateTag(CompoundTag tag) {
            occupied = tag.m_128471_("Occupied");
        }

        @Override
        public @Nullable Packet<ClientGamePacketListener> m_58483_() {
            return ClientboundBlockEntityDataPacket.m_195640_(this);
        }

        @Override
        public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
            // A packet without a tag leaves the current flag unchanged.
            if (pkt.m_131708_() != null) occupied = pkt.m_131708_().m_128471_("Occupied");
        }

        @Override
        public AABB getRenderBoundingBox() {
            // Covers the whole 3x3x3 structure.
            return new AABB(f_58858_).m_82400_(1.0D);
        }
    }

    /** An outer cell: only links to its hub. */
    static final class PartEntity extends CellEntity {
        PartEntity(BlockPos pos, BlockState state) {
            super(ObdeVel.LOGISTICS_HUB_PART_ENTITY.get(), pos, state);
        }
    }

    /**
     * Mutable static supplier used by PartBlock.m_142194_; it defaults to the PartEntity
     * constructor.
     */
    static BlockEntityType.BlockEntitySupplier<BlockEntity> partFactory = PartEntity::new;

    // ---- placement / geometry -------------------------------------------

    /** The hub BlockItem: places the anchor and lets it build the outer cells. */
    static final class HubItem extends BlockItem {
        HubItem(Block block) {
            super(block, new Properties().m_41487_(1).m_41486_());
        }

        /** The anchor sits one block above the clicked position; the hub is centred on it. */
        static BlockPos anchorFor(BlockPlaceContext c) {
            return c.m_8083_().m_7494_();
        }

        /**
         * All 27 cells, anchor included, must pass every test: m_46739_, the border check,
         * m_46805_, replaceable state, no block entity, and no LivingEntity in the cell's box for
         * which m_5833_ is false. The first failing cell returns false.
         */
        static boolean free(Level level, BlockPos anchor) {
            for (BlockPos p : cells(anchor)) {
                if (!level.m_46739_(p) || !level.m_6857_().m_61937_(p) || !level.m_46805_(p)) return false;
                if (!level.m_8055_(p).m_247087_() || level.m_7702_(p) != null) return false;
                if (!level.m_6443_(LivingEntity.class, new AABB(p), e -> !e.m_5833_()).isEmpty()) return false;
            }
            return true;
        }

        @Override
        public InteractionResult m_40576_(BlockPlaceContext c) {
            Level level = c.m_43725_();
            Player player = c.m_43723_();
            BlockPos anchor = anchorFor(c);
            Direction facing = c.m_8125_().m_122424_();
            // When f_46443_ is true, only free() decides between SUCCESS and FAIL; zone checks,
            // the record and the block are handled on the other path.
            if (level.f_46443_) return free(level, anchor) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
            // Every cell must lie in the Base zone and outside the Return Zone.
            for (BlockPos p : cells(anchor)) {
                // Cells are checked in cells() order, anchor first, and the first problem decides
                // the message: a BaseZone problem key becomes zone.<key>, and a ReturnZone hit
                // becomes keep_clear.
                String zone = BaseZone.problem(level, p);
                if (zone != null) {
                    BaseZone.say(player, "zone." + zone);
                    return InteractionResult.FAIL;
                }
                if (level instanceof ServerLevel sl && ReturnZone.inside(sl, p)) {
                    BaseZone.say(player, "keep_clear");
                    return InteractionResult.FAIL;
                }
            }
            if (!free(level, anchor)) {
                BaseZone.say(player, "no_room");
                return InteractionResult.FAIL;
            }
            ServerLevel sl = (ServerLevel) level;
            ItemStack stack = c.m_43722_();
            // A HubId tag, written by relocate(), asks place() for that same record so its stored
            // stacks return; without it, wanted is null.
            UUID wanted = stack.m_41782_() && stack.m_41783_().m_128403_("HubId")
                    ? stack.m_41783_().m_128342_("HubId") : null;
            HubData.Hub hub = HubData.get(sl).place(wanted, sl.m_46472_(), anchor, facing);
            // The anchor must be set before linking, because the HubEntity exists only once the
            // block stands; heal() then needs that link, since it returns early while hubId is
            // null.
            sl.m_7731_(anchor, m_40614_().m_49966_().m_61124_(DefenseStructures.FACING, facing),
                    3);
            if (sl.m_7702_(anchor) instanceof HubEntity be) {
                be.link(hub.id);
                // Set directly so the flag matches a reused record's storage before the first
                // working tick.
                be.occupied = !hub.storage.isEmpty();
                be.heal(); // places and links the outer cells
            }
            sl.m_5594_(null, anchor, SoundEvents.f_12065_, SoundSource.BLOCKS, 1.0F, 0.8F);
            sl.m_5594_(null, anchor, SoundEvents.f_12055_, SoundSource.BLOCKS, 0.8F, 0.7F);
            // A null player counts as not exempt, so one item is taken.
            if (player == null || !player.m_150110_().f_35937_) stack.m_41774_(1);
            LogUtils.getLogger().info("[Logistics Hub] {} placed a Hub at {} ({} stacks inside)",
                    player == null ? "?" : player.m_36316_().getName(), anchor.m_123344_(), hub.storage.usedSlots());
            return InteractionResult.CONSUME;
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
            lines.add(Component.m_237115_("tooltip.eternal_defense.zone_only").m_130940_(ChatFormatting.GRAY));
            lines.add(Component.m_237115_("tooltip.eternal_defense.hub").m_130940_(ChatFormatting.GRAY));
            // HubStacks, written by relocate(), shows how many stacks the detached record held
            // when it was picked up.
            if (stack.m_41782_() && stack.m_41783_().m_128441_("HubStacks")) {
                lines.add(Component.m_237110_("tooltip.eternal_defense.hub_moved",
                        stack.m_41783_().m_128451_("HubStacks")).m_130940_(ChatFormatting.GOLD));
            }
            lines.add(Component.m_237115_("tooltip.eternal_defense.relocate").m_130940_(ChatFormatting.DARK_AQUA));
        }
    }

    // ---- queries ----------------------------------------------------------

    static boolean isHub(BlockState s) {
        // True for both cell types, so relocate() accepts a click on any of the 27 cells.
        return s.m_60713_(ObdeVel.LOGISTICS_HUB.get()) || s.m_60713_(ObdeVel.LOGISTICS_HUB_PART.get());
    }

    static BlockPos anchor(BlockGetter level, BlockPos pos) {
        // A part maps back by 1 minus each offset: DX=0, DY=2, DZ=1 at (10,64,5) gives (11,63,5).
        // Any other state, the anchor included, returns pos unchanged.
        BlockState s = level.m_8055_(pos);
        if (s.m_60713_(ObdeVel.LOGISTICS_HUB_PART.get())) {
            return pos.m_7918_(1 - s.m_61143_(DX), 1 - s.m_61143_(DY), 1 - s.m_61143_(DZ));
        }
        return pos;
    }

    /** All 27 cell positions of the outpost anchored at {@code anchor}. */
    static List<BlockPos> cells(BlockPos anchor) {
        // The anchor comes first, then the 26 neighbours ordered by y, then x, then z;
        // HubBlock.m_6810_ and heal() skip the anchor explicitly, while free() tests it too.
        ArrayList<BlockPos> out = new ArrayList<>();
        out.add(anchor);
        for (int y = -1; y <= 1; y++) for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
            if (x == 0 && y == 0 && z == 0) continue;
            out.add(anchor.m_7918_(x, y, z));
        }
        return out;
    }

    static BlockState part(int x, int y, int z) {
        // Inverse of anchor(): offsets -1..1 become property values 0..2, so part(1,0,-1) gives
        // DX=2, DY=1, DZ=0.
        return ObdeVel.LOGISTICS_HUB_PART.get().m_49966_()
                .m_61124_(DX, x + 1).m_61124_(DY, y + 1).m_61124_(DZ, z + 1);
    }

    /** Whether the hub under {@code pos} holds items. */
    static boolean occupied(BlockGetter level, BlockPos pos) {
        // On a ServerLevel the answer comes from the record's storage; elsewhere it falls back to
        // the anchor entity's synced flag. A missing record, or no HubEntity at the anchor, counts
        // as not occupied.
        if (level instanceof ServerLevel sl) {
            HubData.Hub hub = hub(sl, pos);
            return hub != null && !hub.storage.isEmpty();
        }
        return level.m_7702_(anchor(level, pos)) instanceof HubEntity be && be.occupied;
    }

    static boolean guarded(BlockGetter level, BlockPos pos, Player p) {
        // A null player is never guarded, a player for whom m_7500_ is true is exempt, and anyone
        // else is guarded only while the hub holds items.
        return p != null && !p.m_7500_() && occupied(level, pos);
    }

    /** The record behind any cell of the hub (server only). */
    static HubData.Hub hub(Level level, BlockPos pos) {
        // Works from any cell because anchor() is applied first. It returns null on a non-server
        // level, when no HubEntity stands at the anchor, or when HubData has no record for its id.
        if (level instanceof ServerLevel sl
                && level.m_7702_(anchor(level, pos)) instanceof HubEntity be) {
            return HubData.get(sl).hub(be.hubId);
        }
        return null;
    }

    static void say(Player p, String key, Object... args) {
        // Null players are ignored; the key is prefixed, so "empty_first" becomes
        // gui.eternal_defense.hub.empty_first.
        if (p != null) p.m_5661_(Component.m_237110_("gui.eternal_defense.hub." + key, args), true);
    }

    /** Opens the GUI for the outpost under {@code pos}; passes when the player
     * holds a controller. */
    static InteractionResult open(Level level, BlockPos pos, Player player, InteractionHand hand) {
        // This check runs before any other, so the GUI never opens while the controller is in the
        // used hand.
        if (player.m_21120_(hand).m_150930_(ObdeVel.CONTROLLER.get())) return InteractionResult.PASS;
        // Non-ServerPlayer callers get SUCCESS at once; only the ServerPlayer path looks up the
        // record and opens the menu.
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        BlockPos anchor = anchor(level, pos);
        HubData.Hub hub = hub(level, anchor);
        // With no record there is nothing to show, but CONSUME still ends the interaction.
        if (hub == null) return InteractionResult.CONSUME;
        String problem = BaseZone.problem(level, anchor);
        if (problem != null) {
            // The GUI opens only while the anchor stands inside the Base.
            say(sp, "outside." + problem);
            return InteractionResult.CONSUME;
        }
        NetworkHooks.openScreen(sp, new SimpleMenuProvider(
                (id, inv, p) -> new HubMenu(id, inv, hub, anchor),
                Component.m_237115_("block.eternal_defense.logistics_hub")), b -> b.m_130064_(anchor));
        return InteractionResult.CONSUME;
    }

    // ---- Recovery Shovel relocation ---------------------------------------

    /**
     * Picks the hub up: its record is detached but kept, and the player gets a
     * hub item carrying the record's id, so the stored stacks come back when
     * the item is placed again.
     */
    static boolean relocate(ServerPlayer p, ServerLevel level, BlockPos clicked) {
        // Any of the 27 cells may be clicked; anything else returns false at once.
        if (!isHub(level.m_8055_(clicked))) return false;
        BlockPos anchor = anchor(level, clicked);
        // With no record, the player still gets a plain hub item and the anchor is still removed.
        HubData.Hub hub = hub(level, anchor);
        ItemStack stack = new ItemStack(ObdeVel.LOGISTICS_HUB_ITEM.get());
        if (hub != null) {
            // Order matters: HubBlock.m_6810_ drains and removes any record still placed and
            // anchored here, so the record must be detached before the anchor goes.
            HubData.get(level).pickUp(hub);
            CompoundTag tag = stack.m_41784_();
            tag.m_128362_("HubId", hub.id); // same record again when placed
            // HubStacks is read only by the item tooltip; the stacks themselves stay in the
            // record.
            tag.m_128405_("HubStacks", hub.storage.usedSlots());
            LogUtils.getLogger().info(
                    "[Logistics Hub] {} picked up the Hub at {} with the Recovery Shovel ({} stacks wait inside)",
                    p.m_36316_().getName(), anchor.m_123344_(), hub.storage.usedSlots());
        }
        // Removing the anchor also clears the outer cells.
        level.m_7471_(anchor, false);
        if (!p.m_150109_().m_36054_(stack)) p.m_36176_(stack, false);
        BaseZone.say(p, "relocated");
        return true;
    }
}
