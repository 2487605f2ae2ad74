package dev.obdevel.beacon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The defensive wall blocks.
 *
 * Sandbags soak ranged hits and barricades soak melee hits. Barbed wire lets anything walk
 * through but slows it and cuts the mobs it touches, and with power it shocks them too.
 */
final class DefenseWalls {
    /** Share of a ranged hit that gets through a sandbag. */
    static final float SANDBAG_SHOT = 0.25f;
    /** Share of a melee hit that gets through a barricade. */
    static final float BARRICADE_MELEE = 0.4f;

    /** Damage to a mob that touches unpowered wire. */
    static final float WIRE_CUT = 2f;
    /** Damage to a mob that touches powered wire. */
    static final float WIRE_SHOCK = 5f;
    /** How slow the wire makes anything moving through it. */
    static final double WIRE_SLOW = 0.45;
    /** Ticks of slowness a shock leaves behind. */
    static final int SHOCK_STUN = 40;

    private DefenseWalls() {}

    /**
     * Builds the registry key for one of this mod's damage types; the id is used as the path under
     * the eternal_defense namespace.
     */
    static ResourceKey<DamageType> key(String id) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("eternal_defense", id));
    }

    /** Fraction of a hit that gets through a wall of the given kind. */
    static float through(String kind, boolean ranged) {
        // Any kind other than sandbag or barricade lets the whole hit through, so a new wall kind
        // needs its own case here or it blocks nothing.
        return switch (kind) {
            case "sandbag" -> ranged ? SANDBAG_SHOT : 1f;
            case "barricade" -> ranged ? 1f : BARRICADE_MELEE;
            default -> 1f;
        };
    }

    static float through(BlockState state, boolean ranged) {
        // A block that is not a Wall is passed as the empty kind, which falls to the default case
        // and lets the full hit through.
        return through(state.m_60734_() instanceof Wall w ? w.kind : "", ranged);
    }

    /** A wall block that knows which kind of wall it is. */
    static final class Wall extends WallBlock {
        final String kind;

        /**
         * Blast resistance is fixed at 12 for every kind; only hardness and sound vary.
         */
        Wall(String kind, float hardness, SoundType sound) {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(hardness, 12f).m_60918_(sound).m_60955_());
            this.kind = kind;
        }
    }

    /**
     * Barbed wire. Slows anything living that passes through and cuts the mobs among them.
     * Powered, it shocks and slows them as well; a random tick drops the power once the grid
     * no longer feeds the strand.
     */
    static final class BarbedWire extends IronBarsBlock {
        static final BooleanProperty POWERED = BlockStateProperties.f_61448_;

        BarbedWire() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(1f, 3f).m_60918_(SoundType.f_56728_)
                    .m_60910_()
                    .m_60955_()
                    .m_60977_());
            // POWERED must be added to the state definition before this default can set it, which
            // the override below does.
            m_49959_(m_49966_().m_61124_(POWERED, false));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            // The parent's properties must be kept, or the connection states the bars shape reads
            // from would be missing.
            super.m_7926_(b);
            b.m_61104_(POWERED);
        }

        /** No collision: everything walks through the wire. */
        @Override
        public VoxelShape m_5939_(BlockState state, BlockGetter level,
                                  BlockPos pos, CollisionContext context) {
            // An empty collision shape lets entities enter the block space, which is what lets the
            // inside-block hook below fire at all.
            return Shapes.m_83040_();
        }

        /** Slows anything living inside the wire; mobs also get cut. */
        @Override
        public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
            // Only living entities are slowed; items and projectiles pass untouched.
            if (!(entity instanceof LivingEntity living)) return;
            // The vertical factor of 0.75 is milder than the 0.45 horizontal one, so a mob can
            // still drop or climb out more freely than it walks.
            living.m_7601_(state, new Vec3(WIRE_SLOW, 0.75, WIRE_SLOW));
            // Slowing runs on both sides so client movement matches, but damage is dealt only on
            // the server and only to mobs, never to players.
            if (level instanceof ServerLevel server && living instanceof Mob mob) {
                // This fires on every tick a mob stays inside, so the cut repeats for as long as
                // it lingers.
                cut(server, mob, state.m_61143_(POWERED));
            }
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // Sparks show only on powered wire.
            if (!state.m_61143_(POWERED)) return;
            for (int i = 0; i < 3; i++) {
                // Each of three tries spawns on a coin flip, so a tick gives 0 to 3 sparks, 1.5 on
                // average.
                if (random.m_188503_(2) == 0) {
                    level.m_7106_(ParticleTypes.f_175830_,
                            pos.m_123341_() + 0.1 + random.m_188500_() * 0.8,
                            pos.m_123342_() + 0.1 + random.m_188500_() * 0.75,
                            pos.m_123343_() + 0.1 + random.m_188500_() * 0.8,
                            (random.m_188500_() - 0.5) * 0.12,
                            random.m_188500_() * 0.06,
                            (random.m_188500_() - 0.5) * 0.12);
                }
            }
        }

        /** Drops the power flag once the grid no longer feeds this strand. */
        @Override
        public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // Power is only ever cleared here, on a random tick, so the flag can stay set for a
            // while after the grid stops feeding the strand.
            if (state.m_61143_(POWERED) && !PowerGrid.liveNow(level, pos)) {
                // Flag 3 updates neighbours and sends the change to clients, so the sparks stop
                // too.
                level.m_7731_(pos, state.m_61124_(POWERED, false), 3);
            }
        }

    }

    /** Hurts a mob touching the wire. {@code live} is whether the wire is powered. */
    static void cut(ServerLevel level, Mob mob, boolean live) {
        // The damage type is chosen by power: electric_shock when live, barbed_wire otherwise.
        Holder.Reference<DamageType> type = level.m_9598_().m_175515_(Registries.f_268580_)
                .m_246971_(key(live ? "electric_shock" : "barbed_wire"));
        // Slowness follows only when the hit landed and the wire is live; a hit refused, say by
        // invulnerability frames, leaves no stun.
        if (mob.m_6469_(new DamageSource(type), live ? WIRE_SHOCK : WIRE_CUT) && live) {
            // Amplifier 2 is Slowness III, lasting SHOCK_STUN ticks: 40 ticks is 2 seconds.
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SHOCK_STUN, 2));
        }
    }
}
