/*
 * Runs a single drone bay anchored to one pad block in the home level. Shared DroneData holds
 * whether a pad is placed, its anchor and facing, the bay storage, and a waiting list of items
 * that did not fit. The pad block claims the anchor through adopt when it is placed, and its block
 * entity re-claims it every 40 ticks; removing the anchor block clears the placed flag. working,
 * storageAt and open decide which pad may serve storage or its menu. deliver spawns parcels at the
 * turned landing point, and store and settle move cargo into storage and keep the overflow for
 * later retries.
 */
package dev.obdevel.beacon;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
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
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The drone bay pad: where drone deliveries land and where the bay's storage is reached.
 */
final class DronePad {
    /** Deck height in blocks (1.5 px). */
    static final double DECK = 0.09375;

    /**
     * Holder for static helpers and nested types; never instantiated.
     */
    private DronePad() {}

    /**
     * The anchor of the working pad, or null when it is gone or its base zone has a problem. An
     * unloaded anchor only counts while it lies inside an installed campaign.
     */
    static BlockPos working(ServerLevel any) {
        // The level is always resolved from the server, so callers in any dimension get the same
        // answer about the one bay.
        ServerLevel home = any.m_7654_().m_129783_();
        DroneData d = DroneData.get(home);
        if (!d.placed) return null;
        // A loaded anchor must still be the pad block and have no base zone problem. An anchor
        // that is not loaded is judged only by the campaign data.
        if (home.m_46805_(d.anchor)) {
            if (!home.m_8055_(d.anchor).m_60713_(ObdeVel.DRONE_PAD.get())) return null;
            return BaseZone.problem(home, d.anchor) == null ? d.anchor : null;
        }
        CampaignData c = CampaignData.get(home);
        return c.installed() && c.inside(d.anchor) ? d.anchor : null;
    }

    /** Quarter turns for the given facing. */
    static int quarters(Direction facing) {
        return DroneRules.quarters(facing.m_122416_());
    }

    /** A model point in pixels, turned to the facing and placed in the world. */
    static Vec3 point(BlockPos anchor, Direction facing, double[] px) {
        // The pixel point is turned by quarter turns, then divided by 16 into block units. For
        // example, a turned point {8, 1.5, 8} becomes anchor + (0.5, 0.09375, 0.5), which is the
        // deck height.
        double[] t = DroneRules.turn(px, quarters(facing));
        return new Vec3(anchor.m_123341_() + t[0] / 16.0, anchor.m_123342_() + t[1] / 16.0, anchor.m_123343_() + t[2] / 16.0);
    }

    /** World point of the deck landing spot. */
    static Vec3 landing(DroneData d) {
        return point(d.anchor, d.facing, DroneRules.LANDING);
    }

    /** Clear height above the anchor and the cell in front of it, whichever is lower. */
    static int clearAbove(ServerLevel home, DroneData d) {
        // Taking the lower of the two columns keeps a drop below both roofs. For example, 12 clear
        // over the anchor and 5 in front gives 5.
        return Math.min(SupportCalls.clearAbove(home, d.anchor),
                SupportCalls.clearAbove(home, d.anchor.m_121945_(d.facing)));
    }

    /**
     * Spawns a parcel bound for the pad: falling from the clear height when outside, otherwise
     * resting on the landing spot with a puff of particles.
     */
    static void deliver(ServerLevel home, ListTag contents, boolean outside, int clear) {
        DroneData d = DroneData.get(home);
        Vec3 at = landing(d);
        SupportCrate.ParcelEntity parcel = new SupportCrate.ParcelEntity(ObdeVel.PARCEL.get(), home);
        parcel.setContents(contents);
        // Marks the parcel as bound for the pad rather than for a free drop.
        parcel.toPad = true;
        if (outside) {
            // Outside, the parcel starts at the landing spot's x and z but at anchor y + clear -
            // 0.5. For example, anchor y 64 with clear 5 gives y 68.5, falling from there.
            parcel.m_6034_(at.f_82479_, d.anchor.m_123342_() + clear - 0.5, at.f_82481_);
            parcel.setFalling(true);
        } else {
            // Inside, it appears resting at the landing spot, and the particle puff is centred
            // half a block above it.
            parcel.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
            parcel.setFalling(false);
            home.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 18, 0.3, 0.4, 0.3, 0.05);
        }
        home.m_7967_(parcel);
    }

    /**
     * Put drone cargo in the bay and keep the spill, so a full pad never voids what it could not
     * seat. Remembers what did not fit for later settling. True if anything was accepted at all.
     */
    static boolean store(DroneData d, java.util.List<net.minecraft.world.item.ItemStack> items) {
        boolean any = false;
        for (net.minecraft.world.item.ItemStack s : items) {
            // Empty stacks are skipped, so they neither count as accepted nor enter the waiting
            // list.
            if (s.m_41619_()) continue;
            // A copy is offered, so the caller's list is left as it was; the storage hands back
            // the part it could not seat.
            net.minecraft.world.item.ItemStack rest = d.storage.m_19173_(s.m_41777_());
            // Anything partly taken counts as accepted. For example, offering 64 and getting 40
            // back seats 24, sets any, and queues the 40.
            if (rest.m_41613_() < s.m_41613_()) any = true;
            if (!rest.m_41619_()) d.waiting.add(rest);
        }
        // The data is marked changed even when nothing was taken, because the waiting list may
        // have grown.
        d.m_77762_();
        return any;
    }

    /** Retry the clipped remainders against freed bay room. */
    static void settle(DroneData d) {
        if (d.waiting.isEmpty()) return;
        // The remainders are rebuilt into a fresh list, then swapped in only if some count moved.
        // This way a retry that seats nothing leaves the data unmarked.
        java.util.ArrayList<net.minecraft.world.item.ItemStack> next = new java.util.ArrayList<>();
        boolean changed = false;
        for (net.minecraft.world.item.ItemStack s : d.waiting) {
            net.minecraft.world.item.ItemStack rest = d.storage.m_19173_(s);
            if (rest.m_41613_() != s.m_41613_()) changed = true;
            if (!rest.m_41619_()) next.add(rest);
        }
        if (changed) {
            d.waiting.clear();
            d.waiting.addAll(next);
            d.m_77762_();
        }
    }

    /** True when every storage slot holds something. */
    static boolean full(DroneData d) {
        // A slot holding a partial stack counts as filled, so this can report full while existing
        // stacks could still grow.
        for (int i = 0; i < d.storage.m_6643_(); i++) if (d.storage.m_8020_(i).m_41619_()) return false;
        return true;
    }

    /**
     * Counts slots holding anything, whatever their stack sizes.
     */
    static int used(DroneData d) {
        int n = 0;
        for (int i = 0; i < d.storage.m_6643_(); i++) if (!d.storage.m_8020_(i).m_41619_()) n++;
        return n;
    }

    // ---- storage -----------------------------------------------------------------------------

    /** The bay storage when pos is the working pad in the overworld, otherwise null. */
    static Container storageAt(ServerLevel l, BlockPos pos) {
        BlockPos at = working(l);
        // pos must be exactly the working anchor and the level must be the overworld. Because
        // working ignores which level it is given, a pad at the same coordinates in another
        // dimension would otherwise reach the storage.
        if (at == null || !at.equals(pos) || l.m_46472_() != Level.f_46428_) return null;
        return DroneData.get(l).storage;
    }

    // ---- the door ----------------------------------------------------------------------------

    /** Open or close the bay door. Only the pad block entity owns the door presentation. */
    static void door(ServerLevel home, boolean open) {
        DroneData d = DroneData.get(home);
        // The request is dropped when the anchor is not loaded or holds no PadEntity; the door
        // state is not stored in DroneData.
        if (d.placed && home.m_46805_(d.anchor) && home.m_7702_(d.anchor) instanceof PadEntity be) {
            be.door(open);
        }
    }

    // ---- shape -------------------------------------------------------------------------------

    /** The whole pad in the placed facing's frame. */
    static VoxelShape whole(Direction facing) {
        // Offsets are in blocks from the anchor in the unturned frame. The deck spans x -1..2 and
        // z -1..1 up to DECK, and the rear spans z 1..2 at a full 2 blocks high.
        int q = quarters(facing);
        return Shapes.m_83110_(
                box(q, -1, 0, -1, 2, DECK, 1), // deck
                box(q, -1, 0, 1, 2, 2, 2));    // raised rear
    }

    private static VoxelShape box(int q, double x0, double y0, double z0, double x1, double y1, double z1) {
        // Corners go to pixels for the turn with y held at 0, because heights are not turned. Min
        // and max are re-taken afterwards because a turn can swap which corner is smaller.
        double[] a = DroneRules.turn(new double[] {x0 * 16, 0, z0 * 16}, q);
        double[] b = DroneRules.turn(new double[] {x1 * 16, 0, z1 * 16}, q);
        return Shapes.m_83048_(
                Math.min(a[0], b[0]) / 16.0, y0, Math.min(a[2], b[2]) / 16.0,
                Math.max(a[0], b[0]) / 16.0, y1, Math.max(a[2], b[2]) / 16.0);
    }

    static void say(Player p, String key, Object... args) {
        // A null player is ignored, so callers may pass one that is absent. The key is prefixed
        // with the drone message namespace.
        if (p != null) p.m_5661_(Component.m_237110_("gui.eternal_defense.drone." + key, args), true);
    }

    /** The pad block: a 3x3 deck with a raised rear row, turned to its facing. */
    static final class PadBlock extends Block implements EntityBlock, DefenseStructures.Footprint {

        PadBlock() {
            // Negative hardness with a very high blast resistance makes the pad unbreakable by
            // mining and resistant to explosions. It emits light level 6.
            super(Properties.m_284310_().m_60913_(-1, 3_600_000).m_60955_()
                    .m_60953_(s -> 6).m_60918_(SoundType.f_56743_));
            m_49959_(f_49792_.m_61090_().m_61124_(DefenseStructures.FACING, Direction.NORTH));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            b.m_61104_(DefenseStructures.FACING);
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext c) {
            // The facing is the opposite of the placer's horizontal direction, so the front of the
            // pad points back at the player.
            return m_49966_().m_61124_(DefenseStructures.FACING, c.m_8125_().m_122424_());
        }

        @Override
        public List<BlockPos> extra(BlockPos root, BlockState state) {
            // Yields 11 positions beyond the root: the 8 other deck cells, then 3 cells one block
            // up, one step behind the root and spread sideways from -1 to 1.
            java.util.ArrayList<BlockPos> out = new java.util.ArrayList<>();
            Direction back = state.m_61143_(DefenseStructures.FACING).m_122424_();
            // The 3x3 deck around the root, then the row one block up behind it.
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
                if (x == 0 && z == 0) continue;
                out.add(root.m_7918_(x, 0, z));
            }
            for (int s = -1; s <= 1; s++) out.add(root.m_121945_(back).m_5484_(back.m_122427_(), s).m_7494_());
            return out;
        }

        @Override
        public VoxelShape whole(BlockState state) {
            return DronePad.whole(state.m_61143_(DefenseStructures.FACING));
        }

        @Override
        public boolean ports() {
            return true;
        }

        @Override
        public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            // Collision covers only the cell at offset 0, 0, 0, not the whole footprint.
            return DefenseStructures.cell(s, 0, 0, 0);
        }

        public PushReaction getPistonPushReaction(BlockState s) {
            // Pistons cannot move the pad; together with the next three overrides, mobs and
            // explosions cannot remove or drop it either.
            return PushReaction.BLOCK;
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
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new PadEntity(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                BlockEntityType<T> type) {
            // The ticker is handed out only for the pad entity type and on both sides: clients
            // animate the door, while the server re-claims the anchor.
            return type != ObdeVel.DRONE_PAD_ENTITY.get() ? null
                    : (l, p, s, be) -> ((PadEntity) be).tick();
        }

        @Override
        public void m_6807_(BlockState s, Level l, BlockPos pos, BlockState old, boolean moving) {
            super.m_6807_(s, l, pos, old, moving);
            // Only the server installs the footprint and tries to become the bay anchor.
            if (l instanceof ServerLevel server) {
                DefenseStructures.install(l, pos, s);
                DronePad.adopt(server, pos, s);
            }
        }

        @Override
        public void m_213897_(BlockState s, ServerLevel l, BlockPos pos, RandomSource r) {
            // A scheduled tick re-installs the footprint in case parts of it went missing.
            DefenseStructures.install(l, pos, s);
        }

        @Override
        public void m_6810_(BlockState s, Level l, BlockPos pos, BlockState next, boolean moving) {
            // Runs only when the block really changes, not when just its state changes, so a
            // facing or state update does not unplace the bay.
            if (!s.m_60713_(next.m_60734_())) {
                DefenseStructures.remove(l, pos);
                // Breaking the anchor pad unplaces the bay.
                if (l instanceof ServerLevel server && l.m_46472_() == Level.f_46428_) {
                    // Only the recorded overworld anchor clears the placed flag; other pads leave
                    // the bay as it is.
                    DroneData d = DroneData.get(server);
                    if (d.placed && d.anchor.equals(pos)) {
                        d.placed = false;
                        d.m_77762_();
                    }
                }
            }
            // The superclass call comes last, after the bay data has been updated.
            super.m_6810_(s, l, pos, next, moving);
        }

        @Override
        public InteractionResult m_6227_(BlockState s, Level l, BlockPos pos, Player p,
                InteractionHand hand, BlockHitResult hit) {
            // A Controller in hand handles the click itself.
            if (p.m_21120_(hand).m_150930_(ObdeVel.CONTROLLER.get())) return InteractionResult.PASS;
            if (p instanceof ServerPlayer sp && l instanceof ServerLevel server) DronePad.open(sp, server, pos);
            // Reports success only on the client side and consumes the click on the server.
            return InteractionResult.m_19078_(l.f_46443_);
        }

        @Override
        public ItemStack m_7397_(BlockGetter l, BlockPos pos, BlockState s) {
            return new ItemStack(ObdeVel.DRONE_PAD_ITEM.get());
        }
    }

    /**
     * Make this overworld pad the bay's anchor, unless another loaded pad already holds that role.
     */
    static void adopt(ServerLevel l, BlockPos pos, BlockState s) {
        // Only overworld pads can anchor the bay.
        if (l.m_46472_() != Level.f_46428_) return;
        DroneData d = DroneData.get(l);
        if (d.placed && !d.anchor.equals(pos)) {
            // An existing anchor keeps its role only while it is loaded and still a pad. For
            // example, if anchor A is not loaded and pad B at another position ticks, B takes
            // over.
            boolean missing = !l.m_46805_(d.anchor) || !l.m_8055_(d.anchor).m_60713_(ObdeVel.DRONE_PAD.get());
            if (!missing) return;
        }
        // Reached when nothing is placed, when this position already is the anchor, or when the
        // old anchor is gone; the facing is refreshed each time.
        d.placed = true;
        d.anchor = pos.m_7949_();
        d.facing = s.m_61143_(DefenseStructures.FACING);
        d.m_77762_();
    }

    /** Open the bay, or say why not: only the placed pad's anchor answers. */
    static void open(ServerPlayer p, ServerLevel l, BlockPos pos) {
        DroneData d = DroneData.get(l);
        // Checks run in order: first that this is the placed anchor in the overworld, then the
        // zone. Each failure sends its own message and stops.
        if (!d.placed || !d.anchor.equals(pos) || l.m_46472_() != Level.f_46428_) {
            say(p, "not_base_pad");
            return;
        }
        String problem = BaseZone.problem(l, pos);
        if (problem != null) {
            BaseZone.say(p, "zone." + problem);
            return;
        }
        // Opens a menu bound to pos; writeOpening adds opening data for the client.
        net.minecraftforge.network.NetworkHooks.openScreen(p, new net.minecraft.world.SimpleMenuProvider(
                (id, inv, who) -> new DronePadMenu(id, inv, pos),
                Component.m_237115_("block.eternal_defense.drone_pad")),
                buf -> DronePadMenu.writeOpening(buf, p, pos));
    }

    /** Holds the bay doors and serves the storage to hoppers; renderer-facing fields. */
    static final class PadEntity extends BlockEntity {
        /**
         * open is the target door state. doorNow and doorBefore are the client-side swing from 0
         * to 1 for the current and previous tick, so the renderer can interpolate.
         */
        boolean open;
        float doorNow, doorBefore;

        private int ticks;
        /**
         * The item handler resolves storage through storageAt with this entity's position, so
         * hoppers are tied to the anchor checks.
         */
        private net.minecraftforge.common.util.LazyOptional<net.minecraftforge.items.IItemHandler> items =
                net.minecraftforge.common.util.LazyOptional.of(() -> new StorageAccess.Linked(
                        this, l -> DronePad.storageAt(l, f_58858_)));
        boolean sweeper;

        PadEntity(BlockPos pos, BlockState state) {
            super(ObdeVel.DRONE_PAD_ENTITY.get(), pos, state);
        }

        /** Switches the sweeper and syncs it to clients. */
        void sweeper(boolean on) {
            // Does nothing when unchanged, so no save, block update or sound repeats.
            if (sweeper == on) return;
            sweeper = on;
            m_6596_();
            if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }

        void door(boolean on) {
            if (open == on) return;
            open = on;
            m_6596_();
            if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
            // Plays the open or close sound once per real change; the first argument is null, so
            // no player is excluded from hearing it.
            if (f_58857_ != null) f_58857_.m_5594_(null, f_58858_,
                    on ? SoundEvents.f_12056_ : SoundEvents.f_12055_, SoundSource.BLOCKS, 0.9f, 0.6f);
        }

        void tick() {
            if (f_58857_ == null) return;
            if (f_58857_.f_46443_) {
                doorBefore = doorNow;
                // The swing moves 0.07 per tick toward the target and is clamped to 0..1. A full
                // swing takes 15 ticks, because 14 steps reach 0.98 and the 15th clamps to 1.
                doorNow = Math.max(0, Math.min(1, doorNow + (open ? 0.07f : -0.07f)));
                return;
            }
            // Re-claim the bay anchor every 40 ticks.
            if (++ticks % 40 == 0 && f_58857_ instanceof ServerLevel server) {
                DronePad.adopt(server, f_58858_, m_58900_());
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(
                net.minecraftforge.common.capabilities.Capability<T> cap,
                @org.jetbrains.annotations.Nullable Direction side) {
            // Only the item handler capability is exposed here; everything else falls through to
            // the superclass.
            return cap == net.minecraftforge.common.capabilities.ForgeCapabilities.ITEM_HANDLER
                    ? items.cast() : super.getCapability(cap, side);
        }

        @Override
        public void invalidateCaps() {
            super.invalidateCaps();
            // The handler is invalidated with the other capabilities, then rebuilt in reviveCaps
            // so a revived entity serves hoppers again.
            items.invalidate();
        }

        @Override
        public void reviveCaps() {
            super.reviveCaps();
            items = net.minecraftforge.common.util.LazyOptional.of(() -> new StorageAccess.Linked(
                    this, l -> DronePad.storageAt(l, f_58858_)));
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            // Only the door and sweeper flags persist; storage itself lives in DroneData.
            tag.m_128379_("Open", open);
            tag.m_128379_("Sweeper", sweeper);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            open = tag.m_128471_("Open");
            sweeper = tag.m_128471_("Sweeper");
        }

        @Override
        public CompoundTag m_5995_() {
            // The update tag carries the same two flags, which is all a client renderer needs.
            CompoundTag t = new CompoundTag();
            t.m_128379_("Open", open);
            t.m_128379_("Sweeper", sweeper);
            return t;
        }

        @Override
        public void handleUpdateTag(CompoundTag tag) {
            // Applies the flags directly without calling the superclass load.
            open = tag.m_128471_("Open");
            sweeper = tag.m_128471_("Sweeper");
        }

        @Override
        public Packet<ClientGamePacketListener> m_58483_() {
            // The packet is built from this entity's update tag and applied by onDataPacket when a
            // tag is present.
            return ClientboundBlockEntityDataPacket.m_195640_(this);
        }

        @Override
        public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
            if (pkt.m_131708_() != null) handleUpdateTag(pkt.m_131708_());
        }

        @Override
        public AABB getRenderBoundingBox() {
            // Covers the deck and the raised rear, so it is not culled early.
            return new AABB(f_58858_).m_82400_(1.2).m_82363_(0, 1, 0);
        }
    }

    /** Pad item that refuses placement while another pad still stands. */
    static final class PadItem extends BaseZone.ZoneItem {
        PadItem(net.minecraft.world.level.block.Block block) {
            super(block);
        }

        @Override
        String extra(BlockPlaceContext c) {
            // Placement is refused only while a loaded pad still stands at the recorded anchor. An
            // anchor that is not loaded does not block it, and the client never refuses.
            if (c.m_43725_() instanceof ServerLevel l) {
                DroneData d = DroneData.get(l);
                return d.placed && l.m_46805_(d.anchor)
                        && l.m_8055_(d.anchor).m_60713_(ObdeVel.DRONE_PAD.get()) ? "drone_pad_one" : null;
            }
            return null;
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
            lines.add(Component.m_237115_("tooltip.eternal_defense.drone_pad").m_130940_(ChatFormatting.GRAY));
            // The storage line shows the configured slot count.
            lines.add(Component.m_237110_("tooltip.eternal_defense.drone_pad.storage", DroneRules.SLOTS)
                    .m_130940_(ChatFormatting.DARK_AQUA));
            super.m_7373_(stack, level, lines, flag);
        }
    }

    static boolean solid(Direction facing, double x, double y, double z) {
        // Probes a cube 0.02 blocks wide centred on the point, in block units relative to the
        // anchor, against the whole pad shape for this facing.
        return Shapes.m_83157_(whole(facing),
                Shapes.m_83048_(x - 0.01, y - 0.01, z - 0.01, x + 0.01, y + 0.01, z + 0.01),
                net.minecraft.world.phys.shapes.BooleanOp.f_82689_);
    }
}
