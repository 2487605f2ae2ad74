package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The spotlight: a two-block stand with a powered lens.
 *
 * <p>While lit, the lens fans out along {@link #FAN} in its facing. Every column the lens
 * can see gets an invisible glow block on the floor below it, owned by the stand's
 * {@link LightEntity}, which refreshes them on a slow clock and clears them when the lens
 * goes dark or the stand breaks.
 */
final class Spotlight {
    private Spotlight() {
    }

    /** The lens is switched on and powered. */
    static final BooleanProperty LIT = BooleanProperty.m_61465_("lit");
    /** The lens is switched on by the player. */
    static final BooleanProperty ENABLED = BooleanProperty.m_61465_("enabled");
    /**
     * Facing in eighths of a turn: 0 is north, each step turns 45 degrees, so 2 faces east and 4
     * faces south.
     */
    static final IntegerProperty ROTATION = IntegerProperty.m_61631_("rotation", 0, 7);
    static final int STRESS = 2;

    static final int LAMP_LIGHT = 7;
    static final int GLOW_LIGHT = 15;
    /**
     * Matches the longest reach in FAN, 24 blocks.
     */
    static final int BEAM_LENGTH = 24;
    /** {@code {distance, degrees}} from the facing, one entry per lit column. */
    static final int[][] FAN = {{6, 0}, {14, -25}, {14, 25}, {24, -33}, {24, 0}, {24, 33}};
    static final int GLOW_DROP = 4;
    /** Height of the lens above the bottom of the stand. */
    static final double LENS_HEIGHT = 1.7890625;
    /** Ticks between beam refreshes. */
    static final int REFRESH = 40;

    /** Which way the big face looks. */
    static Vec3 direction(int rotation) {
        // Sine and negative cosine give the unit step for the facing: rotation 0 gives (0, 0, -1),
        // north; rotation 2 gives (1, 0, 0), east.
        double a = Math.toRadians(45 * rotation);
        return new Vec3(Math.sin(a), 0, -Math.cos(a));
    }

    /** North is 0, 45 degrees per step. */
    static int rotationFor(float yaw) {
        // Player yaw 180 means facing north, so it is shifted to 0 and rounded to the nearest
        // eighth; floorMod keeps the result in 0..7 for negative yaw too. For example, yaw -90
        // gives round(-270 / 45) = -6, which wraps to 2, east.
        return Math.floorMod(Math.round((yaw - 180) / 45), 8);
    }

    /** The columns the fan lands on, for a stand at {@code foot} with the given facing. */
    static List<BlockPos> columns(BlockPos foot, int rotation) {
        var out = new ArrayList<BlockPos>();
        for (int[] fan : FAN) {
            // The fan angle is added to the facing, so each entry swings with the stand. For
            // rotation 0, the entry {14, 25} lands about 6 east and 13 north of the foot.
            double a = Math.toRadians(45 * rotation + fan[1]);
            out.add(foot.m_7918_((int) Math.round(Math.sin(a) * fan[0]), 0,
                (int) Math.round(-Math.cos(a) * fan[0])));
        }
        return out;
    }

    /** The invisible column: the model is the stand, built whole by setup. */
    static final class LightBlock extends Block implements EntityBlock, DefenseStructures.Footprint {
        LightBlock() {
            // Light comes from the LIT state alone, so flipping LIT is what changes the lamp's own
            // glow.
            super(Properties.m_284310_().m_60913_(3f, 6f).m_60955_()
                .m_60918_(SoundType.f_56743_)
                .m_60953_(state -> state.m_61143_(LIT) ? LAMP_LIGHT : 0));
            m_49959_(f_49792_.m_61090_().m_61124_(ROTATION, 0)
                .m_61124_(LIT, false).m_61124_(ENABLED, true));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(ROTATION, LIT, ENABLED);
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            // Without a placing player the stand faces north.
            return m_49966_().m_61124_(ROTATION, context.m_43723_() == null ? 0
                : rotationFor(context.m_43723_().m_146908_()));
        }

        @Override
        public RenderShape m_7514_(BlockState state) {
            return RenderShape.INVISIBLE;
        }

        @Override
        public List<BlockPos> extra(BlockPos root, BlockState state) {
            // The stand also fills the block above its root, so the footprint reports that cell as
            // well.
            return List.of(root.m_7494_());
        }

        /** The whole stand, both blocks tall. */
        @Override
        public VoxelShape whole(BlockState state) {
            return Shapes.m_83048_(0.03, 0, 0.03, 0.97, 1.98, 0.97);
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return DefenseStructures.cell(state, 0, 0, 0);
        }

        @Override
        public PushReaction getPistonPushReaction(BlockState state) {
            return PushReaction.BLOCK;
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new LightEntity(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
            // Only the server ticks the lens. The type check keeps the cast to LightEntity from
            // failing on any other entity type.
            return level.f_46443_ || type != ObdeVel.SPOTLIGHT_ENTITY.get() ? null
                : (lv, pos, st, be) -> ((LightEntity) be).tick((ServerLevel) lv);
        }

        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
            super.m_6807_(state, level, pos, old, moving);
            // Builds the upper half of the stand on the server, and only there.
            if (level instanceof ServerLevel) DefenseStructures.install(level, pos, state);
        }

        @Override
        public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            DefenseStructures.install(level, pos, state);
        }

        @Override
        public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
            // Runs only when the block really changes to something else; a state change within the
            // stand, such as LIT or ROTATION, keeps the entity and its glow.
            if (!state.m_60713_(next.m_60734_())) {
                // Dark before the entity leaves: otherwise a broken stand's glow stays
                // lit behind it with nothing left to ever revisit and clear it.
                if (level instanceof ServerLevel server && level.m_7702_(pos) instanceof LightEntity be) be.dark(server);
                DefenseStructures.remove(level, pos);
            }
            super.m_6810_(state, level, pos, next, moving);
        }

        /** Sneak-click switches the lens on or off, plain click turns it; the status line answers. */
        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // With a wire in hand, the click passes through so the pole item can link the stand.
            if (player.m_21120_(hand).m_41720_() instanceof PowerPoles.WireItem) return InteractionResult.PASS;
            if (player instanceof ServerPlayer sp && level instanceof ServerLevel server
                    && level.m_7702_(pos) instanceof LightEntity be) {
                BlockState next;
                if (player.m_6144_()) {
                    boolean on = !state.m_61143_(ENABLED);
                    // Switching on lights the lens only if the grid already powers it; switching
                    // off always drops LIT.
                    next = state.m_61124_(ENABLED, on).m_61124_(LIT, on && be.powered);
                    level.m_5594_(null, pos, on ? SoundEvents.f_12088_ : SoundEvents.f_12011_,
                        SoundSource.BLOCKS, 0.5f, on ? 0.9f : 1.2f);
                } else {
                    // A plain click turns the lens one eighth clockwise and wraps from 7 back to
                    // 0.
                    next = state.m_61124_(ROTATION, Math.floorMod(state.m_61143_(ROTATION) + 1, 8));
                    level.m_5594_(null, pos, SoundEvents.f_12011_, SoundSource.BLOCKS, 0.5f, 1.6f);
                }
                level.m_7731_(pos, next, 3);
                // Refreshes at once with the new state, so the glow moves or clears without
                // waiting for the slow clock.
                be.refresh(server);
                sp.m_5661_(status(next, m_49954_()), true);
            }
            // Reports success on the client and consumes the click on the server.
            return InteractionResult.m_19078_(level.f_46443_);
        }

        static Component status(BlockState state, Component name) {
            var way = Component.m_237115_("gui.eternal_defense.spotlight.dir." + state.m_61143_(ROTATION));
            if (!state.m_61143_(ENABLED)) {
                return Component.m_237110_("gui.eternal_defense.spotlight.switched_off", name, way)
                    .m_130940_(ChatFormatting.GRAY);
            }
            return state.m_61143_(LIT) ? Component.m_237110_("gui.eternal_defense.spotlight.on", name, way)
                .m_130940_(ChatFormatting.AQUA)
                : Component.m_237110_("gui.eternal_defense.spotlight.off", name, way, 8)
                .m_130940_(ChatFormatting.GOLD);
        }
    }

    /**
     * Owns the glow cells of one lit stand, revisits them on {@link #REFRESH}'s clock, and
     * clears them when the stand goes dark or leaves the world.
     */
    static final class LightEntity extends BlockEntity implements PowerGrid.Consumer {
        /**
         * Insertion order is kept, so the cells are saved and cleared in the same order they were
         * laid.
         */
        final Set<BlockPos> glow = new LinkedHashSet<>();
        boolean powered;

        LightEntity(BlockPos pos, BlockState state) {
            super(ObdeVel.SPOTLIGHT_ENTITY.get(), pos, state);
        }

        @Override
        public void onLoad() {
            super.onLoad();
            if (f_58857_ instanceof ServerLevel server) {
                PowerGrid.joinTurret(server, f_58858_);
                // The owner map is not saved, so saved glow cells are claimed again on load.
                // Without that, each Glow's check would find no owner and delete it.
                for (BlockPos pos : glow) owners(server).put(pos, f_58858_);
            }
        }

        @Override
        public float stress() {
            // A switched-off lens draws nothing.
            BlockState state = m_58900_();
            // States without ENABLED still draw full stress.
            return state.m_61138_(ENABLED) && !state.m_61143_(ENABLED) ? 0 : STRESS;
        }

        @Override
        public void power(boolean on) {
            powered = on;
            BlockState state = m_58900_();
            // The power flag is stored even when the state cannot be updated yet, so a later
            // sneak-click can light the lens from it.
            if (f_58857_ == null || !state.m_61138_(LIT)) return;
            boolean now = on && state.m_61143_(ENABLED);
            // Nothing to do when LIT already matches, which avoids a block update and a refresh on
            // every repeated power call.
            if (state.m_61143_(LIT) == now) return;
            f_58857_.m_7731_(f_58858_, state.m_61124_(LIT, now), 3);
            if (f_58857_ instanceof ServerLevel server) refresh(server);
        }

        /** Staggered by position, so the lenses do not all refresh on the same tick. */
        void tick(ServerLevel level) {
            // Each lens refreshes once every 40 ticks, on the tick set by its position hash.
            // floorMod keeps a negative hash inside 0..39.
            if (level.m_46467_() % REFRESH == Math.floorMod(f_58858_.hashCode(), REFRESH)) refresh(level);
        }

        void refresh(ServerLevel level) {
            BlockState state = m_58900_();
            Set<BlockPos> want = state.m_61138_(LIT) && state.m_61143_(LIT)
                ? beam(level, f_58858_, state.m_61143_(ROTATION)) : Set.of();
            // Cells the beam no longer reaches are cleared before new ones are laid, so turning
            // the lens never leaves old cells behind.
            var gone = glow.iterator();
            while (gone.hasNext()) {
                var pos = gone.next();
                if (!want.contains(pos)) {
                    clear(level, pos);
                    gone.remove();
                }
            }
            for (BlockPos pos : want) {
                // A cell that is already glowing, possibly another lens's, is adopted, and this
                // lens becomes its recorded owner.
                if (level.m_8055_(pos).m_60734_() instanceof Glow) {
                    glow.add(pos);
                    // Stores an immutable copy, because the key must not change after it goes into
                    // a hash map.
                    owners(level).put(pos.m_7949_(), f_58858_);
                } else if (level.m_8055_(pos).m_60795_()) {
                    level.m_7731_(pos, ObdeVel.SPOTLIGHT_GLOW.get().m_49966_(), 3);
                    glow.add(pos.m_7949_());
                    owners(level).put(pos.m_7949_(), f_58858_);
                }
                // Solid blocks are never replaced: the glow lives in open air only.
            }
            m_6596_();
        }

        void dark(ServerLevel level) {
            for (BlockPos pos : glow) clear(level, pos);
            glow.clear();
            m_6596_();
        }

        private void clear(ServerLevel level, BlockPos pos) {
            // The two-argument remove clears the entry only while this lens owns it, so a cell
            // taken over by another lens keeps its owner.
            owners(level).remove(pos, f_58858_);
            // Unloaded cells are left alone; once they load, the Glow's own check removes them as
            // orphans.
            if (level.m_46749_(pos) && level.m_8055_(pos).m_60734_() instanceof Glow) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            tag.m_128365_("Glow", new LongArrayTag(glow.stream().mapToLong(BlockPos::m_121878_).toArray()));
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            glow.clear();
            // Tag type 12 is a long array; an older save without the key just starts with no glow.
            if (tag.m_128425_("Glow", 12)) {
                for (long packed : tag.m_128467_("Glow")) glow.add(BlockPos.m_122022_(packed));
            }
        }

        @Override
        public AABB getRenderBoundingBox() {
            // Widens the render box around the stand so its model still draws when only part of it
            // is on screen.
            return new AABB(f_58858_).m_82400_(18.799999999999997);
        }
    }

    /**
     * The cells the beam lights: per column the lens can see, the floor cell below it,
     * dropping at most five blocks through open air.
     */
    static Set<BlockPos> beam(Level level, BlockPos foot, int rotation) {
        var out = new LinkedHashSet<BlockPos>();
        // Rays start from the lens height above the foot.
        Vec3 lens = Vec3.m_82539_(foot).m_82520_(0, LENS_HEIGHT, 0);
        for (var column : columns(foot, rotation)) {
            // The target is the cell above each fan column, so a raised floor one block high does
            // not block the ray.
            BlockPos at = column.m_7494_();
            // Any block in the way drops the whole column; the cell is not moved closer.
            if (level.m_45547_(new Beam(lens, Vec3.m_82512_(at), foot)).m_6662_() != HitResult.Type.MISS) continue;
            // Settle onto the floor instead of hanging the glow in mid-air.
            for (int fall = 0; fall < 5 && open(level, at.m_7495_()); fall++) at = at.m_7495_();
            // A column ending in a solid block, or starting inside one, gets no cell.
            if (open(level, at)) out.add(at);
        }
        return out;
    }

    /** Air, or glow that is already there. */
    private static boolean open(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60795_() || state.m_60734_() instanceof Glow;
    }

    /** Line of sight that ignores this stand's own bodywork; anything else in the way breaks it. */
    static final class Beam extends ClipContext {
        final BlockPos stand;

        Beam(Vec3 from, Vec3 to, BlockPos stand) {
            super(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null);
            this.stand = stand;
        }

        @Override
        public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
            // Both halves of this stand count as empty, so the ray can leave the lens without
            // hitting the stand's own blocks.
            return pos.equals(stand) || pos.equals(stand.m_7494_()) ? Shapes.m_83040_()
                : super.m_45694_(state, level, pos);
        }
    }

    /**
     * Keyed weakly, so an unloaded level's map goes away with the level. Each map lives in memory
     * only and is built again from the lenses' saved glow on load.
     */
    private static final Map<Level, Map<BlockPos, BlockPos>> OWNERS = new WeakHashMap<>();

    /** Glow cell to owning lens, per level. */
    static Map<BlockPos, BlockPos> owners(Level level) {
        return OWNERS.computeIfAbsent(level, l -> new HashMap<>());
    }

    /** An invisible light block owned by a lens; it removes itself once no lens claims it. */
    static final class Glow extends Block {
        static final int CHECK = 100;

        Glow() {
            // The glow can be replaced by anything placed there, has no collision, and is
            // destroyed when a piston pushes it.
            super(Properties.m_284310_().m_280170_().m_60910_().m_60955_().m_222994_().m_60966_()
                .m_60953_(state -> GLOW_LIGHT)
                .m_278166_(PushReaction.DESTROY));
        }

        @Override
        public RenderShape m_7514_(BlockState state) {
            return RenderShape.INVISIBLE;
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return Shapes.m_83040_();
        }

        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
            super.m_6807_(state, level, pos, old, moving);
            // The first check comes 100 ticks after placing, which gives the lens time to record
            // itself as owner.
            if (!level.f_46443_) level.m_186460_(pos, this, CHECK);
        }

        @Override
        public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            var owner = owners(level).get(pos);
            // The owner check is two-way: the map must name a loaded lens, and that lens's own set
            // must still hold this cell.
            if (owner == null || !level.m_46749_(owner)
                || !(level.m_7702_(owner) instanceof LightEntity be) || !be.glow.contains(pos)) {
                // An orphan, from a lens gone dark or not loaded, loses its glow. Power
                // returning relights the lens and lays the glow again.
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                return;
            }
            // While it still has an owner, the glow checks again every 100 ticks.
            level.m_186460_(pos, this, CHECK);
        }
    }
}
