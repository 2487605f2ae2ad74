package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import org.jetbrains.annotations.Nullable;

/**
 * The rail gates, block side: the delivery gate at a fob and the receiving gate at home. A gate
 * is a frame over two rail lanes: the control block (the anchor, with the block entity) at the
 * foot of the left post, the kind's column with the signal lamp above it, and the frame cells of
 * the crossbar and the right post. {@link Routes} holds what the gates do; this class places,
 * lights and removes them and serves their menu.
 *
 * <p>Cells are given as (side, up) from the anchor: side counts along the facing's clockwise
 * neighbour, up counts blocks above. The lanes are sides 1 and 2 at the anchor's height.</p>
 */
final class RailGates {

    private RailGates() {}

    /** Which way a gate faces; carts pass through it along this axis. */
    static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /** A frame cell's side offset from the anchor. */
    static final IntegerProperty SIDE = IntegerProperty.m_61631_("side", 0, 3);
    /** The column's signal lamp. */
    static final EnumProperty<Lamp> LAMP = EnumProperty.m_61587_("lamp", Lamp.class);

    /** The two gates of a route. */
    enum Kind {
        /**
         * The id serves as both the block's registry name and the screen-state key, so renaming it
         * changes both.
         */
        DELIVERY("delivery_gate", RouteRules.Gate.DELIVERY),
        RECEIVING("receiving_gate", RouteRules.Gate.RECEIVING);

        /** The block's registry name, also the kind's key in the screen state. */
        final String id;
        private final RouteRules.Gate gate;

        Kind(String id, RouteRules.Gate gate) {
            this.id = id;
            this.gate = gate;
        }

        /** The gate as the route rules know it. */
        RouteRules.Gate gate() {
            return gate;
        }

        /** The column block this kind of gate stands its lamp on. */
        Block column() {
            // Any kind other than DELIVERY gets the receiving column.
            return this == DELIVERY ? ObdeVel.DELIVERY_GATE_COLUMN.get() : ObdeVel.RECEIVING_GATE_COLUMN.get();
        }
    }

    /** The colours of the signal lamp, one per route signal. */
    enum Lamp implements StringRepresentable {
        RED,
        AMBER,
        GREEN;

        /** The lamp that shows {@code signal}. */
        static Lamp of(RouteRules.Signal signal) {
            return switch (signal) {
                case GREEN -> GREEN;
                case AMBER -> AMBER;
                // Any signal other than green or amber shows red.
                default -> RED;
            };
        }

        @Override
        public String m_7912_() {
            // The lower-case name is the value stored in the block state, for example "amber".
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Where a gate would stand: its anchor and its facing. */
    record Spot(BlockPos anchor, Direction facing) {}

    // ---- geometry ---------------------------------------------------------

    /** The direction sides count along: the facing's clockwise neighbour. */
    static Direction across(Direction facing) {
        return facing.m_122427_();
    }

    /** The cell {@code side} across and {@code up} above the anchor. */
    static BlockPos cell(BlockPos anchor, Direction facing, int side, int up) {
        // Example: facing north, across is east, so side 2, up 1 is two blocks east of the anchor
        // and one up.
        return anchor.m_5484_(across(facing), side).m_6630_(up);
    }

    /** The column cell: right above the anchor, on the left post. */
    static BlockPos column(BlockPos anchor, Direction facing) {
        return cell(anchor, facing, 0, 1);
    }

    /**
     * The lanes' lowest corner: the lane cell (side 1 or 2, at the anchor's height) with the
     * smaller coordinate across, which is what the crossing test counts its two lanes from.
     */
    static BlockPos laneCorner(BlockPos anchor, Direction facing) {
        BlockPos a = cell(anchor, facing, 1, 0);
        BlockPos b = cell(anchor, facing, 2, 0);
        // Example: facing north, the lanes lie east at X+1 and X+2, so the corner is X+1. Facing
        // south, they lie west at X-1 and X-2, so the corner is X-2.
        return new BlockPos(Math.min(a.m_123341_(), b.m_123341_()), anchor.m_123342_(),
                Math.min(a.m_123343_(), b.m_123343_()));
    }

    /** Every cell of the gate: the anchor, the column, then the frame parts in {@link Frame#PARTS} order. */
    static List<BlockPos> cells(BlockPos anchor, Direction facing) {
        List<BlockPos> out = new ArrayList<>();
        // The anchor must stay first, because the anchor's removal skips index 0 to clear only the
        // other cells.
        out.add(anchor);
        out.add(column(anchor, facing));
        for (int[] part : Frame.PARTS) out.add(cell(anchor, facing, part[0], part[1]));
        return out;
    }

    /**
     * Where a gate held in hand would go: on the rail the player aims at (the clicked block, or
     * the block under the placing position), facing the player. The rail becomes the first lane,
     * so the anchor stands one cell before it across. Null when no rail is aimed at.
     */
    static Spot placingSpot(BlockPlaceContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos at = ctx.m_8083_();
        // Stepping back against the clicked face from the placing position gives the block that
        // was clicked.
        BlockPos clicked = at.m_121945_(ctx.m_43719_().m_122424_());
        // The clicked block wins; the block below the placing position is only the fallback.
        BlockPos rail = rail(level, clicked) ? clicked : rail(level, at.m_7495_()) ? at.m_7495_() : null;
        if (rail == null) return null;
        // The facing is opposite the player's look, so the gate faces the player.
        Direction facing = ctx.m_8125_().m_122424_();
        // Example: facing north, across is east, so a rail at X 10 puts the anchor at X 9 and
        // makes the rail side 1.
        return new Spot(rail.m_5484_(across(facing), -1), facing);
    }

    /** Whether the block at {@code pos} is a rail. */
    static boolean rail(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_204336_(BlockTags.f_13034_);
    }

    /**
     * Whether a gate fits at {@code anchor}: every cell is loaded, within the build height and
     * replaceable, with no block entity in the way.
     */
    static boolean available(Level level, BlockPos anchor, Direction facing) {
        for (BlockPos p : cells(anchor, facing)) {
            if (!level.m_46739_(p) || !level.m_46805_(p)) return false;
            // A replaceable block that carries a block entity still keeps the gate out.
            if (!level.m_8055_(p).m_247087_() || level.m_7702_(p) != null) return false;
        }
        return true;
    }

    /**
     * The anchor of the gate that {@code pos} belongs to, or null when it is no gate cell. A frame
     * cell only knows its side, so each part on that side is tried until one leads to an anchor
     * facing the same way.
     */
    static BlockPos anchor(Level level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        if (s.m_60734_() instanceof GateBlock) return pos;
        if (s.m_60734_() instanceof Column) {
            // A column counts only if a gate facing its way stands directly below it.
            return gateAt(level, pos.m_7495_(), s.m_61143_(FACING)) ? pos.m_7495_() : null;
        }
        if (s.m_60734_() instanceof Frame) {
            Direction facing = s.m_61143_(FACING);
            int side = s.m_61143_(SIDE);
            for (int[] part : Frame.PARTS) {
                if (part[0] != side) continue;
                // Example: a side-3 cell tries anchors 3 back across and then 2, 1 and 0 down,
                // matching parts {3,2}, {3,1} and {3,0}. A side-0 cell tries only 2 down.
                BlockPos anchor = pos.m_5484_(across(facing), -side).m_6625_(part[1]);
                // The facing check keeps a cell from being claimed by a neighbouring gate that
                // faces another way.
                if (gateAt(level, anchor, facing)) return anchor;
            }
        }
        return null;
    }

    /** Whether a gate facing {@code facing} stands at {@code pos}. */
    private static boolean gateAt(Level level, BlockPos pos, Direction facing) {
        BlockState s = level.m_8055_(pos);
        return s.m_60734_() instanceof GateBlock && s.m_61143_(FACING) == facing;
    }

    /** Sets the column's lamp of the gate at {@code pos}; no update when it already shows it. */
    static void light(Level level, BlockPos pos, BlockState state, Lamp lamp) {
        BlockPos column = column(pos, state.m_61143_(FACING));
        BlockState c = level.m_8055_(column);
        // This is skipped when the column is gone or replaced, and when the lamp is unchanged, so
        // the once-a-second tick causes no needless block updates.
        if (c.m_60734_() instanceof Column && c.m_61143_(LAMP) != lamp) {
            level.m_7731_(column, c.m_61124_(LAMP, lamp), 3);
        }
    }

    /** Hands a click on any gate cell to the route logic, on the anchor. */
    static InteractionResult use(Level level, BlockPos pos, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer sp) {
            BlockPos anchor = anchor(level, pos);
            if (anchor != null) Routes.use(sp, anchor, sp.m_21120_(hand));
        }
        // The result depends only on the side, not on whether an anchor was found.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** The block properties every gate cell shares: unbreakable by hand and by blasts. */
    static BlockBehaviour.Properties cellProperties() {
        // A gate comes down with the controller or the Recovery Shovel, which keep its fob link.
        return BlockBehaviour.Properties.m_284310_().m_60913_(-1, 3600000).m_60955_().m_60918_(SoundType.f_56743_);
    }

    // ---- blocks -----------------------------------------------------------

    /** A gate cell: a click goes to the route logic on the anchor; pistons and mobs leave it be. */
    abstract static class Cell extends Block {
        Cell() {
            super(cellProperties());
        }

        @Override
        public InteractionResult m_6227_(BlockState s, Level l, BlockPos p, Player player, InteractionHand hand,
                                         BlockHitResult hit) {
            return use(l, p, player, hand);
        }

        public PushReaction getPistonPushReaction(BlockState s) {
            // Pistons can neither push nor pull a cell out of its frame.
            return PushReaction.BLOCK;
        }

        @Override
        public boolean canEntityDestroy(BlockState s, BlockGetter l, BlockPos pos, Entity e) {
            // No entity can break a cell.
            return false;
        }
    }

    /** The control block: the gate's anchor, holding its block entity. */
    static final class GateBlock extends Cell implements EntityBlock {
        /** Delivery or receiving. */
        final Kind kind;

        GateBlock(Kind kind) {
            this.kind = kind;
            // North is only the default; placement always sets the facing.
            m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            b.m_61104_(FACING);
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new GateEntity(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                      BlockEntityType<T> type) {
            // Only the server ticks, and only for the gate's own block entity type.
            return !level.f_46443_ && type == ObdeVel.GATE_ENTITY.get()
                    ? (l, p, s, be) -> ((GateEntity) be).serverTick() : null;
        }

        @Override
        public void m_6810_(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean moved) {
            // Only a real removal takes the frame down; a lamp or facing change keeps it.
            if (!level.f_46443_ && !oldState.m_60713_(newState.m_60734_())) {
                Direction facing = oldState.m_61143_(FACING);
                List<BlockPos> cells = cells(pos, facing);
                // Index 0 is the anchor itself, which is already being replaced.
                for (BlockPos p : cells.subList(1, cells.size())) {
                    // Only cells that are still this gate's, facing its way, are cleared.
                    BlockState at = level.m_8055_(p);
                    if ((at.m_60734_() instanceof Column || at.m_60734_() instanceof Frame)
                            && at.m_61143_(FACING) == facing) {
                        level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
                // The route logic hears of the removal only after the frame is cleared.
                if (level instanceof ServerLevel sl) Routes.gateGone(sl, pos);
            }
            super.m_6810_(oldState, level, pos, newState, moved);
        }
    }

    /** The column above the anchor, in its kind's look, carrying the signal lamp. */
    static final class Column extends Cell {
        Column() {
            m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(LAMP, Lamp.RED));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            b.m_61104_(FACING, LAMP);
        }
    }

    /** A cell of the frame: the crossbar over the lanes and the right post. */
    static final class Frame extends Cell {
        /**
         * The frame cells as {side, up}: the crossbar two blocks up across both posts and lanes,
         * so a rider passes under it, and the right post below its end.
         */
        static final int[][] PARTS = {{0, 2}, {1, 2}, {2, 2}, {3, 2}, {3, 1}, {3, 0}};

        Frame() {
            m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(SIDE, 0));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            b.m_61104_(FACING, SIDE);
        }
    }

    // ---- block entity -----------------------------------------------------

    /** The anchor's entity: which fob the gate serves and that fob's name for the board. */
    static final class GateEntity extends BlockEntity {
        /** The linked fob's id; 0 while unlinked. */
        long fobId;
        /** The linked fob's name as the board shows it; empty while unlinked. */
        String name = "";

        GateEntity(BlockPos pos, BlockState state) {
            super(ObdeVel.GATE_ENTITY.get(), pos, state);
        }

        /** The depot routed to this gate, for hoppers and pipes (see {@link StorageAccess#gate}). */
        private LazyOptional<IItemHandler> depot = LazyOptional.of(() -> StorageAccess.gate(this));

        /** The item handler is the routed depot: read and taken from, never filled. */
        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
            // The handler is offered on every side, including a null side.
            return cap == ForgeCapabilities.ITEM_HANDLER ? depot.cast() : super.getCapability(cap, side);
        }

        /** Invalidates the depot handler, so holders of it stop reaching the depot. */
        @Override
        public void invalidateCaps() {
            super.invalidateCaps();
            depot.invalidate();
        }

        /** A fresh depot handler, as the invalidated one cannot be reused. */
        @Override
        public void reviveCaps() {
            super.reviveCaps();
            // The handler is rebuilt because an invalidated LazyOptional stays invalid.
            depot = LazyOptional.of(() -> StorageAccess.gate(this));
        }

        /** Links the gate to the fob {@code id} (0 unlinks) and sends the new name to clients. */
        void link(long id) {
            fobId = id;
            // The name is looked up only on the server; anywhere else it becomes empty.
            name = f_58857_ instanceof ServerLevel sl ? Routes.nameFor(sl, id) : "";
            m_6596_();
            // The old and new state are the same; the call only pushes the new name to clients.
            if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }

        /** Once a second the lamp is set from the route's signal. */
        void serverTick() {
            // This runs every 20 game ticks, so all gates relight on the same ticks, for example
            // at game times 0, 20 and 40.
            if (f_58857_ instanceof ServerLevel sl && sl.m_46467_() % 20 == 0) {
                Routes.light(sl, f_58858_, m_58900_(), this);
            }
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            tag.m_128356_("Fob", fobId);
            tag.m_128359_("Name", name);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            fobId = tag.m_128454_("Fob");
            name = tag.m_128461_("Name");
        }

        @Override
        public CompoundTag m_5995_() {
            // The client copy carries only the link and the name; both the data packet and the
            // chunk sync use it.
            CompoundTag t = new CompoundTag();
            t.m_128356_("Fob", fobId);
            t.m_128359_("Name", name);
            return t;
        }

        @Override
        public Packet<ClientGamePacketListener> m_58483_() {
            return ClientboundBlockEntityDataPacket.m_195640_(this);
        }

        @Override
        public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
            // A packet without a tag leaves the client copy as it was.
            if (pkt.m_131708_() != null) m_142466_(pkt.m_131708_());
        }
    }

    // ---- menu -------------------------------------------------------------

    /**
     * The gate's menu: the gate position, the state the screen draws, the last result message
     * and, on a receiving gate, the storage slots with the player's inventory below them.
     */
    static final class GateMenu extends AbstractContainerMenu {
        /** The gate's anchor. */
        final BlockPos pos;
        /** The screen state the menu was opened with (empty on the server). */
        final CompoundTag data;
        /** The result line shown at the bottom; the route logic sets it. */
        String message = "";
        /** Whether the menu has storage slots: a receiving gate. */
        final boolean storage;
        /** Whether the screen shows the slots; hidden slots take no clicks. */
        boolean slotsShown;
        /** Whether the storage slots stand for a real depot and may take items. */
        private final boolean live;

        GateMenu(int containerId, Inventory inv, BlockPos pos, CompoundTag data, boolean storage, Container depot) {
            super(ObdeVel.GATE_MENU.get(), containerId);
            this.pos = pos;
            this.data = data;
            this.storage = storage;
            // An unlinked receiving gate has no depot: empty stand-in slots keep both sides'
            // slot lists alike, and refuse items so nothing is put where it would be lost.
            this.live = depot != null;
            if (!storage) return;
            // A fresh container of the depot's size keeps the server's slot count equal to the
            // client's, which always builds one.
            Container box = depot != null ? depot : new SimpleContainer(FobData.DEPOT_SLOTS);
            // Storage rows sit in the left column under the storage title, the inventory below.
            for (int i = 0; i < box.m_6643_(); i++) {
                // There are nine slots to a row, 18 pixels apart: slot 10 sits at x 31, y 59.
                m_38897_(new Slot(box, i, 13 + (i % 9) * 18, 41 + (i / 9) * 18) {
                    @Override
                    public boolean m_6659_() {
                        return slotsShown;
                    }

                    @Override
                    public boolean m_5857_(ItemStack stack) {
                        return live;
                    }
                });
            }
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    // Inventory indices 9..35 are the three main rows.
                    m_38897_(shown(inv, col + row * 9 + 9, 13 + col * 18, 161 + row * 18));
                }
            }
            // The hotbar, indices 0..8, comes last, so the menu's final 36 slots are always the
            // player's inventory; shift-click counts on that.
            for (int col = 0; col < 9; col++) m_38897_(shown(inv, col, 13 + col * 18, 219));
        }

        /** A player inventory slot that is there only while the screen shows the slots. */
        private Slot shown(Inventory inv, int index, int x, int y) {
            return new Slot(inv, index, x, y) {
                @Override
                public boolean m_6659_() {
                    return slotsShown;
                }
            };
        }

        /** The client's menu, read in the order {@link Routes#open} writes: position, state, storage. */
        static GateMenu client(int id, Inventory inv, FriendlyByteBuf buf) {
            BlockPos pos = buf.m_130135_();
            CompoundTag data = buf.m_130260_();
            boolean storage = buf.readBoolean();
            // A missing state tag becomes an empty one, so the screen never reads null.
            return new GateMenu(id, inv, pos, data == null ? new CompoundTag() : data, storage,
                    storage ? new SimpleContainer(FobData.DEPOT_SLOTS) : null);
        }

        @Override
        public boolean m_6366_(Player player, int id) {
            if (player instanceof ServerPlayer sp) Routes.button(sp, pos, id);
            // Every button id is accepted; the route logic decides what it does.
            return true;
        }

        /** Shift-click moves a stack between the storage and the inventory. */
        @Override
        public ItemStack m_7648_(Player player, int index) {
            Slot slot = f_38839_.get(index);
            if (!slot.m_6657_()) return ItemStack.f_41583_;
            ItemStack stack = slot.m_7993_();
            ItemStack copy = stack.m_41777_();
            int store = f_38839_.size() - 36;
            if (index < store) {
                // Storage to inventory, filling from the end of the range first.
                if (!m_38903_(stack, store, f_38839_.size(), true)) return ItemStack.f_41583_;
            } else if (!live || !m_38903_(stack, 0, store, false)) {
                return ItemStack.f_41583_;
            }
            // An emptied slot is cleared; otherwise it is marked changed.
            if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            else slot.m_6654_();
            return copy;
        }

        @Override
        public boolean m_6875_(Player player) {
            // Valid while the gate stands and the player is within 8 blocks of its centre.
            return player.m_9236_().m_8055_(pos).m_60734_() instanceof GateBlock
                    && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64;
        }
    }

    // ---- item -------------------------------------------------------------

    /** A gate's item: places the whole frame over a rail and links it through the route logic. */
    static final class GateItem extends BlockItem {
        GateItem(Block block) {
            super(block, new Item.Properties());
        }

        @Override
        public InteractionResult m_40576_(BlockPlaceContext c) {
            Level level = c.m_43725_();
            Spot spot = placingSpot(c);
            // The client only checks the footprint; the rules run on the server.
            if (level.f_46443_) {
                // The client only predicts here; success says nothing about the route rules.
                return spot != null && available(level, spot.anchor(), spot.facing())
                        ? InteractionResult.SUCCESS : InteractionResult.FAIL;
            }
            ServerLevel sl = (ServerLevel) level;
            Kind kind = ((GateBlock) m_40614_()).kind;
            ItemStack stack = c.m_43722_();
            ServerPlayer player = c.m_43723_() instanceof ServerPlayer sp ? sp : null;
            // The placement is refused before any block is set, so a refusal leaves nothing half
            // built.
            String problem = Routes.placeProblem(sl, spot, kind, stack);
            if (problem != null) {
                if (player != null) Routes.say(player, "gate.refused." + problem);
                return PlacementGuard.refuse(c);
            }
            BlockPos anchor = spot.anchor();
            Direction facing = spot.facing();
            // The anchor goes first, so its block entity exists when placed() links it.
            sl.m_7731_(anchor, m_40614_().m_49966_().m_61124_(FACING, facing), 3);
            sl.m_7731_(column(anchor, facing), kind.column().m_49966_().m_61124_(FACING, facing), 3);
            for (int[] part : Frame.PARTS) {
                sl.m_7731_(cell(anchor, facing, part[0], part[1]), ObdeVel.GATE_PART.get().m_49966_()
                        .m_61124_(FACING, facing).m_61124_(SIDE, part[0]), 3);
            }
            // Linked before the stack shrinks, since the link reads the item's fob tag.
            Routes.placed(sl, anchor, kind, player, stack);
            sl.m_5594_(null, anchor, SoundEvents.f_12065_, SoundSource.BLOCKS, 1.0F, 0.8F);
            // With no player, the item is always used up.
            if (player == null || !player.m_150110_().f_35937_) stack.m_41774_(1);
            return InteractionResult.CONSUME;
        }

        /** Names the fob a picked-up or bought gate is still tied to. */
        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            // Only a stack whose tag holds a fob name gets the line; other stacks show nothing
            // extra.
            if (stack.m_41782_() && stack.m_41783_().m_128441_("FobName")) {
                lines.add(Component.m_237110_("tooltip.eternal_defense.gate.fob",
                        stack.m_41783_().m_128461_("FobName")).m_130940_(ChatFormatting.GRAY));
            }
        }
    }
}
