package dev.obdevel.beacon;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

/**
 * The kitchen's blocks (drink station, mess hall, brew and cook pots, dispensers, MRE station): a
 * block entity block that faces the player who places it. A wide one (the drink station and the
 * mess hall) is a two-cell structure, its second cell on the clockwise side of its facing. Its use
 * serves a pot, or opens a station's menu with the station's Mk.
 */
abstract class KitchenBlock extends Block implements EntityBlock, DefenseStructures.Footprint {
    /** The horizontal facing, the structures' own. */
    static final DirectionProperty FACING = DefenseStructures.FACING;

    /** Whether the block takes two cells: its own and the one on its facing's clockwise side. */
    final boolean wide;

    /** A kitchen block giving off no light. */
    KitchenBlock(boolean wide) {
        // No light: the level is 0.
        this(wide, 0);
    }

    /** A kitchen block giving off {@code light} (0-15), for those with a flame. */
    KitchenBlock(boolean wide, int light) {
        // The light level is the same for every state, so it never changes with the facing.
        super(BlockBehaviour.Properties.m_284310_().m_60913_(3.0F, 6.0F).m_60955_()
                .m_60918_(SoundType.f_56743_).m_60953_(s -> light));
        this.wide = wide;
        // North is only the default; placing sets the real facing.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    /** The facing. */
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    /** Faces the placing player: the opposite of their horizontal facing. */
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The opposite of where the player looks, so the front faces them.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    /** A wide block's second cell; none for the others. */
    @Override
    public List<BlockPos> extra(BlockPos root, BlockState state) {
        // The second cell's position comes from the same rule the structures use, so placing and
        // clearing agree.
        return wide ? List.of(DefenseStructures.second(root, state)) : List.of();
    }

    /** One block high, over one cell or, when wide, over both. */
    @Override
    public VoxelShape whole(BlockState state) {
        if (!wide) return Shapes.m_83048_(0, 0, 0, 1, 1, 1);
        // min/max keep the corners ordered whichever way the clockwise side points.
        Direction side = state.m_61143_(FACING).m_122427_();
        // Facing north with the clockwise side east (+x), the box runs from x 0 to 2 and z 0 to 1;
        // with the side west (-x), from x -1 to 1.
        return Shapes.m_83048_(Math.min(0, side.m_122429_()), 0, Math.min(0, side.m_122431_()),
                1 + Math.max(0, side.m_122429_()), 1, 1 + Math.max(0, side.m_122431_()));
    }

    /** The root cell's slice of the whole shape; the second cell's part gives its own. */
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only the root's cell; the second cell's block gives the rest.
        return DefenseStructures.cell(state, 0, 0, 0);
    }

    /** Pistons may not move a kitchen block (nor split a wide one). */
    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.BLOCK;
    }

    /** A wide block fills its second cell once placed, on the server. */
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        super.m_6807_(state, level, pos, old, moving);
        // Only the server places the second cell.
        if (wide && level instanceof ServerLevel) DefenseStructures.install(level, pos, state);
    }

    /** A scheduled tick puts a lost second cell back. */
    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Installing again restores the second cell if it has gone.
        if (wide) DefenseStructures.install(level, pos, state);
    }

    /**
     * When the block really goes (not a mere state change), its second cell is cleared; a mess hall
     * that is not replaced by another of its kind (an upgrade keeps the links) releases its pots.
     */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        // The same block means only the state changed (e.g. the facing), which needs no clean-up.
        if (!state.m_60713_(next.m_60734_())) {
            // Read before super, which drops the block entity.
            if (next.m_60734_().getClass() != getClass() && level.m_7702_(pos) instanceof MessHall.HallEntity hall)
                hall.removed();
            // Cleared before super, while the state still shows where the second cell is.
            if (wide) DefenseStructures.remove(level, pos);
        }
        super.m_6810_(state, level, pos, next, moving);
    }

    /**
     * The main hand's click: a pot (brew or cook pot) serves or reports, a station (drink station,
     * mess hall) links the pots around it and opens its menu with its position and Mk. Nothing
     * works where the base zone switches the kitchen off. The dispensers and the MRE station
     * handle their own clicks.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The off-hand call is swallowed, so one click never acts twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.CONSUME;
        // On the client, or inside a zone that turns the kitchen off, the click does nothing but
        // return.
        if (player instanceof ServerPlayer sp && !BaseZone.disabled(level, pos, sp)) {
            BlockEntity entity = level.m_7702_(pos);
            if (entity instanceof BrewPot.PotEntity pot) {
                // {@code hand} is always the main hand here.
                pot.use(sp, hand);
            } else if (entity instanceof CookPot.PotEntity pot) {
                pot.use(sp, hand);
            } else if (entity instanceof DrinkStation.StationEntity station) {
                // Pots are linked before the menu opens, so the menu starts with the current
                // links.
                station.discover();
                open(sp, station, pos, station.mk());
            } else if (entity instanceof MessHall.HallEntity hall) {
                hall.discover();
                open(sp, hall, pos, hall.mk());
            }
        }
        // Success on the client swings the hand; consume on the server ends the click.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** Opens a station's menu; the screen data holds the position and the Mk, in that order. */
    private static void open(ServerPlayer player, MenuProvider menu, BlockPos pos, int mk) {
        NetworkHooks.openScreen(player, menu, buf -> {
            // The client's menu must read the position first and the Mk second, in the encoding
            // written here.
            buf.m_130064_(pos);
            buf.m_130130_(mk);
        });
    }
}
