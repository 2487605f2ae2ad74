package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Multi-block structures: a structure is one anchor block (its root) whose extra cells are filled
 * with invisible {@link Part} blocks that point back at it. The anchor's model draws the whole
 * structure; each part takes its slice of the structure's shape, so the structure is solid and
 * can be clicked and broken anywhere.
 */
final class DefenseStructures {

    private DefenseStructures() {}

    /** The horizontal facing that structures turn to. */
    static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /** The defense beacon's level, 1 to 4. */
    static final IntegerProperty MK = IntegerProperty.m_61631_("mk", 1, 4);
    /** A station built two cells wide: the root and its {@link #second} cell. */
    static final BooleanProperty WIDE = BooleanProperty.m_61465_("wide");
    /** A station built two cells tall: a cell above each of its ground cells. */
    static final BooleanProperty TALL = BooleanProperty.m_61465_("tall");

    /** How far a part may lie from its anchor on each axis. */
    static final int REACH = 2;

    /**
     * A structure block that names its own cells: the extra cells around its root and the whole
     * structure's shape, given relative to the root cell.
     */
    interface Footprint {
        /** The cells besides {@code root} that the structure fills. */
        List<BlockPos> extra(BlockPos root, BlockState state);

        /** The whole structure's shape, relative to the root cell. */
        VoxelShape whole(BlockState state);

        /** Whether the structure's parts pass item and energy handlers through to the anchor. */
        default boolean ports() {
            return false;
        }
    }

    // --- the shapes of structures --------------------------------------------

    /** The cells besides {@code root} that the structure of {@code state} fills; none for a plain block. */
    static List<BlockPos> cells(BlockPos root, BlockState state) {
        Block block = state.m_60734_();
        // A footprint block decides its cells alone; none of the branches below apply to it.
        if (block instanceof Footprint f) return f.extra(root, state);
        ArrayList<BlockPos> out = new ArrayList<>();
        // A station with both properties false has no extra cells.
        if (state.m_61138_(WIDE) || state.m_61138_(TALL)) {
            // A station: its second cell when wide, and the row above when tall.
            boolean wide = state.m_61138_(WIDE) && state.m_61143_(WIDE);
            boolean tall = state.m_61138_(TALL) && state.m_61143_(TALL);
            // For example, a station facing north takes its second cell to the east.
            BlockPos side = second(root, state);
            if (wide) out.add(side);
            if (tall) {
                out.add(root.m_7494_());
                if (wide) out.add(side.m_7494_());
            }
        } else if (state.m_60713_(ObdeVel.FOB_BEACON.get())) {
            // The FOB station: FobBlocks.TALL cells high on its one cell.
            for (int y = 1; y < FobBlocks.TALL; y++) out.add(root.m_6630_(y));
        } else if (tallSupport(state)) {
            out.add(root.m_7494_());
        } else if (table(state)) {
            // The command table: two by two, reaching to the clockwise side and to the back, and
            // two cells high.
            BlockPos side = second(root, state);
            Direction back = facing(state).m_122424_();
            // Facing north, the ground cells are the root, the cell east of it, and the two south
            // of those; each also gets the cell above, seven extra cells in all.
            for (BlockPos ground : List.of(root, side, root.m_121945_(back), side.m_121945_(back))) {
                if (!ground.equals(root)) out.add(ground);
                out.add(ground.m_7494_());
            }
        } else if (enchanting(state)) {
            // The enchanting platform: two wide to the clockwise side, two high.
            BlockPos side = second(root, state);
            out.add(side);
            out.add(root.m_7494_());
            out.add(side.m_7494_());
        } else if (state.m_60713_(ObdeVel.SUPPLY_CATAPULT.get())) {
            // The catapult: a three by three deck around its root, which turns on the spot.
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
                // Eight deck cells around the root, all at its height.
                if (x != 0 || z != 0) out.add(root.m_7918_(x, 0, z));
            }
        }
        return out;
    }

    /** The structure's facing, north when its state has none. */
    private static Direction facing(BlockState state) {
        return state.m_61138_(FACING) ? state.m_61143_(FACING) : Direction.NORTH;
    }

    /** The cell beside {@code root} that a two-wide structure takes: the clockwise side of its facing. */
    static BlockPos second(BlockPos root, BlockState state) {
        // North gives east, east gives south, south west, west north.
        return root.m_121945_(facing(state).m_122427_());
    }

    /** The turn in degrees from the north-facing model to {@code facing}: north 0, east 90, south 180, west 270. */
    static float angle(Direction facing) {
        // toYRot counts from south (south 0, west 90, north 180, east 270); half a turn moves it
        // to north.
        return (facing.m_122435_() + 180.0F) % 360.0F;
    }

    /** Multi-cell blocks that name their own footprint, and the supply catapult's deck. */
    static boolean big(BlockState state) {
        // The catapult counts although it is no Footprint; its deck comes from cells.
        return state.m_60734_() instanceof Footprint || state.m_60713_(ObdeVel.SUPPLY_CATAPULT.get());
    }

    /** The one-cell, two-high beacons: the defense beacon and the satellite beacon. */
    static boolean tallSupport(BlockState state) {
        return state.m_60713_(ObdeVel.BEACON.get()) || state.m_60713_(ObdeVel.SATELLITE_BEACON.get());
    }

    /** The command table. */
    static boolean table(BlockState state) {
        return state.m_60713_(ObdeVel.COMMAND_TABLE.get());
    }

    /** The tactical enchanting platform. */
    static boolean enchanting(BlockState state) {
        return state.m_60713_(ObdeVel.ENCHANTING_TABLE.get());
    }

    /**
     * The whole structure's shape relative to its root cell: a footprint block's own shape, and
     * for the others every cell of the structure as a full block.
     */
    static VoxelShape full(BlockState state) {
        if (state.m_60734_() instanceof Footprint f) return f.whole(state);
        // The root cell is always a full block.
        VoxelShape shape = Shapes.m_83048_(0, 0, 0, 1, 1, 1);
        // Cells are taken around the origin, so each one is its offset from the root.
        for (BlockPos c : cells(BlockPos.f_121853_, state)) {
            shape = Shapes.m_83110_(shape, Shapes.m_83048_(c.m_123341_(), c.m_123342_(), c.m_123343_(),
                    c.m_123341_() + 1, c.m_123342_() + 1, c.m_123343_() + 1));
        }
        return shape;
    }

    /**
     * The slice of the structure's shape inside the cell at ({@code dx}, {@code dy}, {@code dz})
     * from its root, moved into that cell's own coordinates; (0, 0, 0) is the root's own shape.
     */
    static VoxelShape cell(BlockState state, int dx, int dy, int dz) {
        VoxelShape out = Shapes.m_83040_();
        for (AABB box : full(state).m_83299_()) {
            // Clipped to the cell: a box from x 0 to 2, in the cell at dx 1, keeps 1 to 2, then
            // shifts to 0 to 1.
            double x0 = Math.max(box.f_82288_, dx), y0 = Math.max(box.f_82289_, dy), z0 = Math.max(box.f_82290_, dz);
            double x1 = Math.min(box.f_82291_, dx + 1), y1 = Math.min(box.f_82292_, dy + 1), z1 = Math.min(box.f_82293_, dz + 1);
            // Boxes that only touch the cell, or miss it, add nothing.
            if (x0 >= x1 || y0 >= y1 || z0 >= z1) continue;
            out = Shapes.m_83110_(out, Shapes.m_83048_(x0 - dx, y0 - dy, z0 - dz, x1 - dx, y1 - dy, z1 - dz));
        }
        return out;
    }

    // --- building and clearing -------------------------------------------------

    /**
     * Whether the structure of {@code state} fits at {@code root}: each of its extra cells is
     * replaceable or already a part of the structure at {@code root} (an upgrade in place). The
     * root cell itself is the placement's own business.
     */
    static boolean available(Level level, BlockPos root, BlockState state) {
        for (BlockPos c : cells(root, state)) {
            // A cell past REACH cannot be written into a part's state, and one outside the build
            // height cannot hold a block; either refuses the whole structure.
            if (!within(root, c) || level.m_151570_(c)) return false;
            BlockState there = level.m_8055_(c);
            if (there.m_60734_() instanceof Part) {
                // Our own part may stay (an upgrade in place); a part of another structure blocks
                // the placement.
                if (!anchor(level, c).equals(root)) return false;
            } else if (!there.m_247087_()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills the structure's free cells with parts pointing at {@code root}. A cell that holds
     * something else is left alone; running it again (a scheduled tick) restores lost parts.
     */
    static void install(Level level, BlockPos root, BlockState state) {
        // Parts reach clients through the block updates that flag 3 sends.
        if (level.f_46443_) return;
        for (BlockPos c : cells(root, state)) {
            if (!within(root, c) || level.m_151570_(c)) continue;
            BlockState there = level.m_8055_(c);
            BlockState part = part(c.m_123341_() - root.m_123341_(), c.m_123342_() - root.m_123342_(),
                    c.m_123343_() - root.m_123343_());
            // Block states are shared instances, one per value combination, so == tells that the
            // right part is already in place.
            if (there == part) continue;
            // A stray part of another anchor, or anything solid, is not overwritten.
            if (there.m_60734_() instanceof Part ? !anchor(level, c).equals(root) : !there.m_247087_()) continue;
            level.m_7731_(c, part, 3);
        }
    }

    /**
     * Parts being cleared by {@link #remove}: while it runs, a cleared part must not break what
     * stands at its root, which may already be the block that replaced the old anchor (an upgrade).
     */
    private static int clearing;

    /** Clears every part that points at {@code root}; what else stands around it stays. */
    static void remove(Level level, BlockPos root) {
        if (level.f_46443_) return;
        // A counter rather than a flag, so nested calls keep the guard up until the outermost
        // ends; finally lowers it even if a block change throws.
        clearing++;
        try {
            // The root's state is already gone here, so the parts are found by where they point.
            for (int x = -REACH; x <= REACH; x++) for (int y = -REACH; y <= REACH; y++) for (int z = -REACH; z <= REACH; z++) {
                // All 124 cells of the 5 x 5 x 5 cube within REACH, the root excluded.
                if (x == 0 && y == 0 && z == 0) continue;
                BlockPos c = root.m_7918_(x, y, z);
                // Only parts pointing at this root are cleared; a neighbouring structure's parts
                // stay.
                if (level.m_8055_(c).m_60734_() instanceof Part && anchor(level, c).equals(root)) {
                    // Setting air fires Part's removal while clearing is above 0, so it does not
                    // break the root a second time.
                    level.m_7731_(c, Blocks.f_50016_.m_49966_(), 3);
                }
            }
        } finally {
            clearing--;
        }
    }

    /** The root of the structure that {@code pos} belongs to; {@code pos} itself when it is no part. */
    static BlockPos anchor(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // A root or plain block is its own anchor.
        if (!(state.m_60734_() instanceof Part)) return pos;
        // The stored value is the offset plus REACH: DX 3 means the part lies 1 east of its root,
        // so the root is 1 west of it.
        return pos.m_7918_(REACH - state.m_61143_(Part.DX), REACH - state.m_61143_(Part.DY),
                REACH - state.m_61143_(Part.DZ));
    }

    /** Whether {@code pos} is the defense beacon or one of its parts. */
    static boolean beacon(BlockGetter level, BlockPos pos) {
        return level.m_8055_(anchor(level, pos)).m_60713_(ObdeVel.BEACON.get());
    }

    /** Whether a cell lies close enough to its root for a part to point back at it. */
    private static boolean within(BlockPos root, BlockPos c) {
        return Math.abs(c.m_123341_() - root.m_123341_()) <= REACH
                && Math.abs(c.m_123342_() - root.m_123342_()) <= REACH
                && Math.abs(c.m_123343_() - root.m_123343_()) <= REACH;
    }

    /** The part state for a cell at this offset from its root. */
    private static BlockState part(int dx, int dy, int dz) {
        // Offsets must lie within REACH either way; setValue throws IllegalArgumentException for a
        // value outside 0 to 2 * REACH, which is why callers check within first.
        return ObdeVel.STRUCTURE_PART.get().m_49966_()
                .m_61124_(Part.DX, dx + REACH).m_61124_(Part.DY, dy + REACH).m_61124_(Part.DZ, dz + REACH);
    }

    /** Whether the anchor of the part at {@code pos} still has a structure that claims {@code pos}. */
    private static boolean claimed(BlockGetter level, BlockPos pos) {
        BlockPos root = anchor(level, pos);
        BlockState anchor = level.m_8055_(root);
        // A root that is itself a part, or a new block there whose structure no longer covers pos,
        // leaves the part unclaimed.
        return !(anchor.m_60734_() instanceof Part) && cells(root, anchor).contains(pos);
    }

    // --- the part block ----------------------------------------------------------

    /**
     * An extra cell of a structure: invisible, shaped as its slice of the structure, and standing
     * in for the anchor when clicked or broken. Its state holds its offset from the anchor, plus
     * {@link #REACH} on each axis.
     */
    static final class Part extends Block implements EntityBlock {
        /** Offset from the anchor on x, plus {@link #REACH}. */
        static final IntegerProperty DX = IntegerProperty.m_61631_("dx", 0, 2 * REACH);
        /** Offset from the anchor on y, plus {@link #REACH}. */
        static final IntegerProperty DY = IntegerProperty.m_61631_("dy", 0, 2 * REACH);
        /** Offset from the anchor on z, plus {@link #REACH}. */
        static final IntegerProperty DZ = IntegerProperty.m_61631_("dz", 0, 2 * REACH);

        /** The part block, registered once as {@code ObdeVel.STRUCTURE_PART}. */
        Part() {
            // Explosions never take a part: only a blast strong enough for the anchor's own cell
            // brings the structure down, so an unbreakable anchor stays whole.
            super(BlockBehaviour.Properties.m_284310_().m_60913_(3.0F, 3_600_000.0F).m_60955_()
                    .m_60918_(SoundType.f_56743_).m_222994_());
            // The default offset is zero on every axis, so a default part points at itself; its
            // anchor then reads as a part, and it has no shape, no break progress and passes on
            // clicks.
            m_49959_(f_49792_.m_61090_().m_61124_(DX, REACH).m_61124_(DY, REACH).m_61124_(DZ, REACH));
        }

        /** The offset properties. */
        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(DX, DY, DZ);
        }

        /** The anchor's model draws the whole structure, so a part draws nothing. */
        @Override
        public RenderShape m_7514_(BlockState state) {
            return RenderShape.INVISIBLE;
        }

        /** Its slice of the anchor's structure. */
        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            BlockPos root = anchor(level, pos);
            BlockState anchor = level.m_8055_(root);
            // A part whose anchor reads as a part, such as one pointing at itself, has no shape.
            if (anchor.m_60734_() instanceof Part) return Shapes.m_83040_();
            return cell(anchor, pos.m_123341_() - root.m_123341_(), pos.m_123342_() - root.m_123342_(),
                    pos.m_123343_() - root.m_123343_());
        }

        /** Breaks as fast as the anchor does, so an unbreakable structure is unbreakable everywhere. */
        @Override
        public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
            BlockPos root = anchor(level, pos);
            BlockState anchor = level.m_8055_(root);
            // 0 progress means a player can never break it.
            return anchor.m_60734_() instanceof Part ? 0.0F : anchor.m_60734_().m_5880_(anchor, player, level, root);
        }

        /** Mobs break a part only where they may break the anchor. */
        @Override
        public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
            BlockPos root = anchor(level, pos);
            BlockState anchor = level.m_8055_(root);
            return !(anchor.m_60734_() instanceof Part) && anchor.m_60734_().canEntityDestroy(anchor, level, root, entity);
        }

        /** Pistons may not move a part away from its structure. */
        @Override
        public PushReaction getPistonPushReaction(BlockState state) {
            return PushReaction.BLOCK;
        }

        /** A click on a part is a click on the anchor. */
        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                         InteractionHand hand, BlockHitResult hit) {
            BlockPos root = anchor(level, pos);
            BlockState anchor = level.m_8055_(root);
            // An unclaimed part passes, so a leftover part never triggers the block now standing
            // at its root. The hit is moved to the root, keeping its location and face.
            if (anchor.m_60734_() instanceof Part || !claimed(level, pos)) return InteractionResult.PASS;
            return anchor.m_60734_().m_6227_(anchor, level, root, player, hand,
                    new BlockHitResult(hit.m_82450_(), hit.m_82434_(), root, false));
        }

        /**
         * A part that goes (broken, blown up) takes its structure with it: the anchor is broken
         * and drops as usual, and its removal clears the other parts.
         */
        @Override
        public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
            // Skipped on the client, while remove clears parts, and when the new state is still a
            // part.
            if (!level.f_46443_ && clearing == 0 && !state.m_60713_(next.m_60734_())) {
                // The world already holds the next block here, so the root comes from the old state.
                BlockPos root = pos.m_7918_(REACH - state.m_61143_(DX), REACH - state.m_61143_(DY),
                        REACH - state.m_61143_(DZ));
                BlockState anchor = level.m_8055_(root);
                // The root is broken only if it still claims this cell; a leftover part goes
                // alone.
                if (!(anchor.m_60734_() instanceof Part) && cells(root, anchor).contains(pos)) {
                    level.m_46961_(root, true);
                }
            }
            super.m_6810_(state, level, pos, next, moving);
        }

        /** A part whose anchor no longer claims it (left over, or queued by the migration) clears itself. */
        @Override
        public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // Runs when a tick is scheduled here; a claimed part stays.
            if (!claimed(level, pos)) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }

        /** Every part carries a port entity; it answers only for structures with ports. */
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new PartEntity(pos, state);
        }
    }

    /**
     * A part's block entity: the port through which pipes and hoppers reach the anchor's handlers
     * when the structure has {@link Footprint#ports}.
     */
    static final class PartEntity extends BlockEntity {
        /** A port at {@code pos}. */
        PartEntity(BlockPos pos, BlockState state) {
            super(ObdeVel.STRUCTURE_PART_ENTITY.get(), pos, state);
        }

        /** The anchor's handler for a structure with ports; none otherwise. */
        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
            Level level = m_58904_();
            // A stale part exposes nothing, even when the block at its root has ports.
            if (level != null && claimed(level, m_58899_())) {
                BlockPos root = anchor(level, m_58899_());
                if (level.m_8055_(root).m_60734_() instanceof Footprint f && f.ports()) {
                    BlockEntity anchor = level.m_7702_(root);
                    // An anchor without a block entity falls through to the default answer.
                    if (anchor != null) return anchor.getCapability(cap, side);
                }
            }
            return super.getCapability(cap, side);
        }
    }
}
