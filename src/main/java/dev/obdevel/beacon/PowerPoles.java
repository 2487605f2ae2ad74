package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Power poles and the <em>electric wire</em> that links them to other endpoints.
 *
 * <p>Ownership of a link: a <b>pole</b> links to a pole or a box; a <b>box</b> links only to a wall's barbed wire; and a pair of
 * two walls never links. The owner is the endpoint that stores the link.
 */
final class PowerPoles {
    /** Links one pole can hold. */
    static final int MAX_LINKS = 8;
    /**
     * Static holder for the pole block, its entity, the wire item and link rules; never
     * instantiated.
     */
    private PowerPoles() {}

    /** The pole's clickable silhouette — a thin vertical post two blocks tall. */
    static final VoxelShape POLE = Shapes.m_83048_(0.3, 0.0, 0.3, 0.7, 2.0, 0.7);

    /** The power pole block: a two-block multiblock that holds wire links. */
    static final class PoleBlock extends Block implements EntityBlock, DefenseStructures.Footprint {
        PoleBlock() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(3.0F, 6.0F)
                    .m_60955_()
                    .m_60918_(SoundType.f_56743_));
            // Defaults to facing north until placement picks a facing.
            m_49959_(f_49792_.m_61090_().m_61124_(DefenseStructures.FACING, Direction.NORTH));
        }
        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(DefenseStructures.FACING); }
        /**
         * Faces the placer: the placer's horizontal direction, reversed.
         */
        @Override public BlockState m_5573_(BlockPlaceContext context) { return m_49966_().m_61124_(DefenseStructures.FACING, context.m_8125_().m_122424_()); }
        /**
         * The only extra cell is the one directly above the root, so the footprint is two blocks
         * tall.
         */
        @Override public List<BlockPos> extra(BlockPos root, BlockState state) { return List.of(root.m_7494_()); }
        @Override public VoxelShape whole(BlockState state) { return POLE; }
        @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // Collision uses only the root cell's slice of the shape, not the full two-block post.
            return DefenseStructures.cell(state, 0, 0, 0);
        }

        /**
         * Pistons cannot push the pole, since moving the root would split the multiblock.
         */
        @Override public PushReaction getPistonPushReaction(BlockState state) { return PushReaction.BLOCK; }
        @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new PoleEntity(pos, state); }

        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
            super.m_6807_(state, level, pos, oldState, moving);
            // The footprint is installed only on the server; the client gets the result through
            // block updates.
            if (level instanceof ServerLevel)
                DefenseStructures.install(level, pos, state);
        }

        @Override
        public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource rand) {
            // A scheduled tick reinstalls the footprint, which repairs the upper cell if something
            // changed it.
            DefenseStructures.install(level, pos, state);
        }

        @Override
        public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState nextState, boolean moving) {
            // Runs only when the block really changes; a state change on the same pole block keeps
            // its links and footprint.
            if (!state.m_60713_(nextState.m_60734_())) {
                // The block entity has to be read before super removes it, or the link count for
                // the refund is lost.
                if (level.m_7702_(pos) instanceof PoleEntity pole) refund(level, pos, pole.links.size());
                DefenseStructures.remove(level, pos);
            }
            super.m_6810_(state, level, pos, nextState, moving);
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // Holding the wire passes through to the wire item's own click handling.
            if (player.m_21120_(hand).m_41720_() instanceof WireItem)
                return InteractionResult.PASS;
            // Crouching with an empty hand toggles the reach outline; any other click shows the grid status.
            if (player.m_6144_() && player.m_21120_(hand).m_41619_()) {
                // The toggle happens on the server and is synced, so every client sees the same
                // reach outline.
                if (player instanceof ServerPlayer sp && level.m_7702_(pos) instanceof PoleEntity pole) {
                    pole.showReach = !pole.showReach;
                    pole.sync();
                    say(sp, pole.showReach ? "reach.shown" : "reach.hidden");
                }
                // Success on the client and consume on the server, so the hand swings only on the
                // client.
                return InteractionResult.m_19078_(level.f_46443_);
            }
            if (player instanceof ServerPlayer sp)
                sp.m_5661_(status(sp.m_284548_(), pos), true);
            return InteractionResult.m_19078_(level.f_46443_);
        }
    }

    /**
     * Checks run in order: no dynamo, then nothing turning, then overstressed, then the running
     * summary. A null summary counts the same as having no dynamo.
     */
    static Component status(ServerLevel level, BlockPos pos) {
        PowerGrid.Summary summary = PowerGrid.summary(level, pos);
        if (summary == null || summary.dynamos() == 0) {
            return Component.m_237110_("gui.eternal_defense.power.no_dynamo", new Object[] { MAX_LINKS })
                    .m_130940_(ChatFormatting.GOLD);
        }
        if (summary.turning() == 0) {
            return Component.m_237110_("gui.eternal_defense.power.still", new Object[] { MAX_LINKS })
                    .m_130940_(ChatFormatting.GOLD);
        }
        if (summary.overstressed()) {
            return Component.m_237110_("gui.eternal_defense.power.overstressed", new Object[] {
                    su(summary.su()), fmt(summary.demand()) }).m_130940_(ChatFormatting.RED);
        }
        return Component.m_237110_("gui.eternal_defense.power.running", new Object[] {
                summary.turning(), fmt(summary.rpm()), su(summary.su()), fmt(summary.demand()),
                summary.turrets(), summary.boxes(), PowerKit.percent(PowerKit.fireRate(summary.rpm())) })
                .m_130940_(ChatFormatting.AQUA);
    }

    /**
     * Rounds, then groups thousands with commas, e.g. 12345.6 becomes "12,346". Locale.ROOT fixes
     * the separators.
     */
    static String su(double value) {
        return String.format(Locale.ROOT, "%,d", Math.round(value));
    }

    /**
     * Drops the decimal when the value is within 0.05 of a whole number, e.g. 2.97 gives "3" and
     * 2.5 gives "2.5".
     */
    static String fmt(float value) {
        return Math.abs(value - Math.rint(value)) < 0.05F
                ? Integer.toString(Math.round(value))
                : String.format(Locale.ROOT, "%.1f", value);
    }

    /** Drops lost wires back as items. */
    static void refund(Level level, BlockPos pos, int links) {
        // Drops nothing for zero or negative counts, and nothing on the client, so wire is never
        // duplicated.
        if (links > 0 && !level.f_46443_)
            Block.m_49840_(level, pos, new ItemStack(ObdeVel.ELECTRIC_WIRE.get(), links));
    }

    /** A pole's block entity: its wire links, powered state and reach outline toggle. */
    static final class PoleEntity extends BlockEntity {
        /** Outgoing links: other poles and shock boxes. */
        final List<BlockPos> links = new ArrayList<>();
        /** Whether the pole is powered; saved and synced to the client. */
        boolean live;
        /** Crouch-click with an empty hand toggles this pole's reach outline. */
        boolean showReach;

        PoleEntity(BlockPos pos, BlockState state) {
            super(ObdeVel.POLE_ENTITY.get(), pos, state);
        }

        @Override
        public void onLoad() {
            super.onLoad();
            // The server registers the pole with the grid. The client keeps an immutable copy of
            // the position, because the stored position may be a mutable BlockPos.
            if (f_58857_ instanceof ServerLevel level) PowerGrid.joinPole(level, f_58858_);
            else if (f_58857_ != null && f_58857_.f_46443_) SEEN.add(f_58858_.m_7949_());
        }

        @Override
        public void m_7651_() {
            super.m_7651_();
            // The client removes the position it added in onLoad.
            if (f_58857_ != null && f_58857_.f_46443_) SEEN.remove(f_58858_);
        }

        /** Drops links whose loaded far end is no longer an endpoint (refunding the wire) and updates the powered flag. */
        void live(boolean onNow) {
            if (f_58857_ instanceof ServerLevel level) {
                int dropped = 0;
                for (Iterator<BlockPos> it = links.iterator(); it.hasNext();) {
                    BlockPos linked = it.next();
                    // Only loaded targets are checked. A link into an unloaded chunk is kept,
                    // because its block state can't be trusted there.
                    if (level.m_46749_(linked) && !endpoint(level.m_8055_(linked))) { it.remove(); dropped++; }
                }
                // Drops one wire item per removed link at this pole.
                if (dropped > 0) { refund(level, f_58858_, dropped); sync(); }
            }
            if (live != onNow) { live = onNow; sync(); }
        }

        boolean link(BlockPos target) {
            // Refuses duplicates and a ninth link. False tells the caller the link was not made.
            if (links.contains(target) || links.size() >= MAX_LINKS) return false;
            // Stores an immutable copy so later changes to the caller's position can't alter the
            // stored link.
            links.add(target.m_7949_());
            sync();
            return true;
        }

        void sync() {
            m_6596_();
            // Flag 3 notifies neighbours and sends the update to clients, which then fetch the new
            // tag for rendering.
            if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }

        @Override protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            tag.m_128365_("Links", save(links));
            tag.m_128379_("Live", live);
            tag.m_128379_("ShowReach", showReach);
        }

        @Override public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            // 10 = compound tag type
            read(tag.m_128437_("Links", 10), links);
            live = tag.m_128471_("Live");
            showReach = tag.m_128471_("ShowReach");
        }

        /**
         * The update tag carries the full saved data, so clients see links, the powered state and
         * the reach toggle.
         */
        @Override public CompoundTag m_5995_() { CompoundTag tag = new CompoundTag(); m_183515_(tag); return tag; }
        @Override public Packet<ClientGamePacketListener> m_58483_() { return ClientboundBlockEntityDataPacket.m_195640_(this); }

        @Override
        public AABB getRenderBoundingBox() {
            // The render box is widened to take in every linked target, so wires stay drawn while
            // the pole itself is off screen.
            return reach(f_58858_, links);
        }
    }

    /** Pole positions loaded on this client. */
    static final Set<BlockPos> SEEN = ConcurrentHashMap.newKeySet();

    /**
     * The aura's outline: one edge per side of every cell inside {@code inAura} that borders a cell outside it.
     * Each entry is {@code {bx, bz, axis}}: a horizontal edge at x=bx (axis 0, spanning z..z+1) or z=bz (axis 1, x..x+1).
     */
    static final List<int[]> REACH_EDGES = reachEdges();

    /** Direction (+1 or -1) from the edge toward the aura's centre along the edge's normal axis. */
    static int inward(int[] edge) {
        // For a z edge it tests bz and for an x edge bx. An edge at 0 or below points +1 and one
        // above 0 points -1, which assumes the aura is centred on 0.
        return edge[2] == 1 ? (edge[1] <= 0 ? 1 : -1) : (edge[0] <= 0 ? 1 : -1);
    }

    private static List<int[]> reachEdges() {
        List<int[]> edges = new ArrayList<>();
        // The scan covers -8 to 8 on each axis, so the aura must fit within radius 8 or its outer
        // edges are missed.
        int r = 8;
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++) {
                if (!PowerKit.inAura(dx, 0, dz)) continue;
                if (!PowerKit.inAura(dx, 0, dz - 1)) edges.add(new int[] { dx, dz, 1 });
                if (!PowerKit.inAura(dx, 0, dz + 1)) edges.add(new int[] { dx, dz + 1, 1 });
                if (!PowerKit.inAura(dx - 1, 0, dz)) edges.add(new int[] { dx, dz, 0 });
                if (!PowerKit.inAura(dx + 1, 0, dz)) edges.add(new int[] { dx + 1, dz, 0 });
            }
        // The result is made unmodifiable because it is shared as a static constant.
        return List.copyOf(edges);
    }

    static ListTag save(List<BlockPos> list) {
        ListTag tag = new ListTag();
        for (BlockPos pos : list) tag.add(NbtUtils.m_129224_(pos));
        return tag;
    }

    static void read(ListTag tag, List<BlockPos> into) {
        // Clears first, so a reload replaces the old links instead of adding to them.
        into.clear();
        for (int i = 0; i < tag.size(); i++) into.add(NbtUtils.m_129239_(tag.m_128728_(i)));
    }

    /** Bounds covering the pole and every linked target, each extended two blocks up. */
    static AABB reach(BlockPos pole, List<BlockPos> links) {
        AABB box = new AABB(pole)
                .m_82363_(0.0, 2.0, 0.0);
        for (BlockPos target : links)
            box = box.m_82367_(new AABB(target).m_82363_(0.0, 2.0, 0.0));
        return box;
    }

    /** What kind of endpoint a block is for wire links. */
    enum End { POLE, BOX, WIRE }

    /** Null for anything that cannot take a wire link. */
    static End end(BlockState state) {
        // The order of checks doesn't matter, since each block class maps to one kind.
        return state.m_60734_() instanceof PoleBlock ? End.POLE
                : state.m_60734_() instanceof ShockBoxes.BoxBlock ? End.BOX
                : state.m_60734_() instanceof DefenseWalls.BarbedWire ? End.WIRE : null;
    }

    /** Whether a block can be an end of an electric wire link. */
    static boolean endpoint(BlockState state) {
        return end(state) != null;
    }

    /** Which endpoint stores the link — 0 = first, 1 = second; -1 = the pair can never link. */
    static int owner(End a, End b) {
        // Pole with pole, and pole with box, are both stored on the first endpoint. Wire with pole
        // and wire with wire fall through to -1.
        if (a == End.POLE && (b == End.POLE || b == End.BOX)) return 0;
        if (a == End.BOX && b == End.POLE) return 1;
        if (a == End.BOX && b == End.WIRE) return 0;
        if (a == End.WIRE && b == End.BOX) return 1;
        return -1;
    }

    /** Electric wire: click one endpoint, then another, to string a link; sneak-click a pole or box to cut its links. */
    static final class WireItem extends Item {
        WireItem() { super(new Properties()); }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lore, TooltipFlag flag) {
            lore.add(Component.m_237110_("tooltip.eternal_defense.electric_wire", new Object[] { PowerKit.WIRE_MAX })
                    .m_130940_(ChatFormatting.GRAY));
            CompoundTag tag = stack.m_41783_();
            if (tag != null && tag.m_128441_("From"))
                lore.add(Component.m_237115_("tooltip.eternal_defense.electric_wire_from")
                        .m_130940_(ChatFormatting.AQUA));
        }

        @Override public boolean m_5812_(ItemStack stack) {
            // Only a stack with a saved start point glows.
            return stack.m_41782_() && stack.m_41783_().m_128441_("From"); // a pending start point glows
        }

        @Override
        public InteractionResult m_6225_(UseOnContext context) {
            Level level = context.m_43725_();
            // A click on the upper cell maps to the root, so links always name the root position.
            BlockPos pos = DefenseStructures.anchor(level, context.m_8083_());
            End hit = end(level.m_8055_(pos));
            if (hit == null) return InteractionResult.PASS;
            // The client only reports success once an endpoint is hit. All changes happen on the
            // server.
            if (!(level instanceof ServerLevel server) || !(context.m_43723_() instanceof ServerPlayer player)) return InteractionResult.SUCCESS;
            ItemStack wire = context.m_43722_();
            // Sneak: cut every link on the clicked pole or box.
            if (player.m_6144_() && hit != End.WIRE) {
                int cut = unlink(server, pos);
                say(player, cut > 0 ? "wire.cut" : "wire.none", cut);
                wire.m_41749_("From"); // a dangling start point is cut too
                return InteractionResult.CONSUME;
            }
            CompoundTag tag = wire.m_41783_();
            if (tag != null && tag.m_128441_("From")) {
                BlockPos from = NbtUtils.m_129239_(tag.m_128469_("From"));
                // The start point is cleared before validation, so any failed attempt has to begin
                // again.
                wire.m_41749_("From");
                End first = server.m_46749_(from) ? end(server.m_8055_(from)) : null;
                if (first == null) { say(player, "wire.gone"); return InteractionResult.CONSUME; }
                if (!PowerKit.spanOk(from, pos)) { say(player, from.equals(pos) ? "wire.same" : "wire.far", PowerKit.WIRE_MAX); return InteractionResult.CONSUME; }
                int ownerIdx = owner(first, hit);
                if (ownerIdx < 0) { say(player, "wire.pair"); return InteractionResult.CONSUME; }
                BlockPos owner = ownerIdx == 0 ? from : pos;
                BlockPos other = ownerIdx == 0 ? pos : from;
                // Pole owners also refuse a pair already linked the other way. Box owners rely on
                // BoxEntity.link alone.
                boolean ok = server.m_7702_(owner) instanceof PoleEntity p ? !twice(server, owner, other) && p.link(other)
                        : server.m_7702_(owner) instanceof ShockBoxes.BoxEntity b && b.link(other);
                // Every refusal reports "full", including a reverse duplicate.
                if (!ok) { say(player, "wire.full", MAX_LINKS); return InteractionResult.CONSUME; }
                // Only a successful link uses up one wire, and creative players use none.
                if (!player.m_7500_()) wire.m_41774_(1);
                server.m_5594_(null, pos, SoundEvents.f_11745_, SoundSource.BLOCKS, 1.0F, 1.2F);
                say(player, "wire.done");
                return InteractionResult.CONSUME;
            }
            wire.m_41784_().m_128365_("From", NbtUtils.m_129224_(pos));
            say(player, "wire.start");
            return InteractionResult.CONSUME;
        }
    }

    /** Whether the pole at {@code b} already holds a link back to {@code a}, so a pair is never linked both ways. */
    static boolean twice(ServerLevel level, BlockPos a, BlockPos b) {
        return level.m_7702_(b) instanceof PoleEntity p && p.links.contains(a);
    }

    /** Cut an endpoint's links and refund them as wire; returns how many were cut (0 for anything else). */
    static int unlink(ServerLevel level, BlockPos pos) {
        int links = 0;
        if (level.m_7702_(pos) instanceof PoleEntity pole) {
            links = pole.links.size();
            pole.links.clear();
            pole.sync();
        } else if (level.m_7702_(pos) instanceof ShockBoxes.BoxEntity box) {
            links = box.links.size();
            box.links.clear();
            box.sync();
        }
        // Refunds at the cut endpoint; a count of 0 drops nothing.
        refund(level, pos, links);
        return links;
    }

    static void say(ServerPlayer player, String key, Object... args) {
        player.m_5661_(Component.m_237110_("gui.eternal_defense.power." + key, args), true);
    }
}
