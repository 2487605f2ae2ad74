package dev.obdevel.beacon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

/**
 * Punji trap: a hostile mob stepping onto it springs it, takes a heavy hit and
 * starts bleeding. A sprung trap re-arms when the wave it fought is over, or by hand.
 */
final class PunjiTrap {
    private PunjiTrap() {}

    static final BooleanProperty SPRUNG = BooleanProperty.m_61465_("sprung");

    static final float DAMAGE = 15f;
    static final float BLEED_DAMAGE = 2f;
    static final int BLEED_TICKS = 200; // 10 seconds
    static final int RISE_TICKS = 3;
    static final int SINK_TICKS = 20;
    static final float TRAVEL = 10.5f;

    static void register(IEventBus bus) {
        Bleeding.EFFECTS.register(bus);
    }

    static float bled(int ticks) {
        // Integer division drops part-seconds before scaling: 59 ticks count as 2 whole seconds,
        // so bled(59) is 4, not 5.9.
        return BLEED_DAMAGE * (ticks / 20);
    }

    static final VoxelShape LOW = Shapes.m_83048_(0, 0, 0, 1, 0.25, 1);
    /** Sprung: the stakes stand up out of the block. */
    static final VoxelShape UP = Shapes.m_83048_(0, 0, 0, 1, 0.78125, 1);

    /** The trap block: springs on a hostile mob stepping inside, re-arms on use. */
    static final class TrapBlock extends Block implements EntityBlock {
        TrapBlock() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(2, 6)
                    .m_60955_()
                    .m_60918_(SoundType.f_243772_));
            m_49959_(f_49792_.m_61090_().m_61124_(DefenseStructures.FACING, Direction.NORTH).m_61124_(SPRUNG, false));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(DefenseStructures.FACING, SPRUNG);
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            return this.m_49966_().m_61124_(DefenseStructures.FACING, context.m_8125_().m_122424_());
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return state.m_61143_(SPRUNG) ? UP : LOW;
        }

        @Override
        public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            // The visual outline stays low even when sprung; only the collision shape grows.
            return LOW;
        }

        @Override
        public PushReaction getPistonPushReaction(BlockState state) {
            // Pistons cannot move the trap and its block entity.
            return PushReaction.BLOCK;
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new TrapEntity(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
            // Only a sprung trap needs watching: it reloads when the wave behind it is over.
            return !level.f_46443_ && state.m_61143_(SPRUNG) && type == ObdeVel.PUNJI_ENTITY.get()
                    ? (lvl, pos, st, be) -> ((TrapEntity) be).watch((ServerLevel) lvl) : null;
        }

        @Override
        public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
            // A trap already sprung ignores everything; only hostile mobs by Turrets.foe set it
            // off, never players or passive animals.
            if (state.m_61143_(SPRUNG) || !(level instanceof ServerLevel) || !(entity instanceof Mob mob) || !Turrets.foe(mob)) return;
            if (level.m_7702_(pos) instanceof TrapEntity be) be.spring((ServerLevel) level, mob);
        }

        @Override
        public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource rand) {
            // Scheduled a few ticks after springing: the trap now stays sprung.
            if (!state.m_61143_(SPRUNG) && level.m_7702_(pos) instanceof TrapEntity be && be.springing) {
                be.springing = false;
                level.m_7731_(pos, state.m_61124_(SPRUNG, true), 3);
            }
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // PASS on an armed trap lets the click fall through to whatever else handles it.
            if (!state.m_61143_(SPRUNG)) return InteractionResult.PASS;
            if (level instanceof ServerLevel server && level.m_7702_(pos) instanceof TrapEntity be) be.rearm(server);
            return InteractionResult.m_19078_(level.f_46443_); // re-arm it by hand
        }

        @Override
        public boolean m_8133_(BlockState state, Level level, BlockPos pos, int id, int data) {
            super.m_8133_(state, level, pos, id, data);
            BlockEntity be = level.m_7702_(pos);
            return be != null && be.m_7531_(id, data); // the client's stake animation
        }
    }

    /**
     * Springs the trap, remembers the wave it was sprung in and drives the
     * client's stake animation through block events.
     */
    static final class TrapEntity extends BlockEntity {
        /** Identity of the wave this trap is fighting: "" when no wave is up. */
        String wave = "";
        boolean springing;
        long movedAt = -100;
        boolean rising;

        TrapEntity(BlockPos pos, BlockState state) {
            super(ObdeVel.PUNJI_ENTITY.get(), pos, state);
        }

        /** @param mob the mob that stepped onto the trap */
        void spring(ServerLevel level, Mob mob) {
            // Repeat steps during the few ticks before the state turns sprung return here, so one
            // trap hits only one mob per springing.
            if (springing) return;
            springing = true;
            // Captured at the moment of springing; the watch later compares against this to tell
            // when this fight is over.
            wave = waveKey(level, f_58858_);
            m_6596_(); // the re-arm watch keys on the wave it fought: survives restart and chunk reload
            Holder.Reference<DamageType> type = level.m_9598_().m_175515_(Registries.f_268580_)
                    .m_246971_(DefenseWalls.key("punji_spike"));
            mob.f_19802_ = 0; // the hit lands even right after other damage
            // Bleeding is only applied when the hit was not cancelled and the mob survived it; a
            // killing blow needs no bleed.
            if (mob.m_6469_(new DamageSource(type, null, null, Vec3.m_82512_(f_58858_)), DAMAGE)
                    && mob.m_6084_()) {
                mob.m_7292_(new MobEffectInstance(Bleeding.BLEEDING.get(), BLEED_TICKS, 0));
            }
            // Event id 1 makes the client play the rising stakes; rearm sends id 2 for the sinking
            // stakes.
            level.m_7696_(f_58858_, m_58900_().m_60734_(), 1, 0); // the client rams the spikes up
            // The tick scheduled 3 ticks on turns the state sprung, matching RISE_TICKS, so the
            // tall shape arrives as the stakes finish rising.
            level.m_186460_(f_58858_, m_58900_().m_60734_(), RISE_TICKS); // and the block turns sprung shortly after
            level.m_5594_(null, f_58858_, DefenseSounds.PUNJI_SPRING.get(), SoundSource.BLOCKS,
                    1f, 0.95f + level.f_46441_.m_188501_() * 0.1f);
        }

        /** Once a second: re-arms when the wave the trap was sprung in is over. */
        void watch(ServerLevel level) {
            // Runs only on ticks that are a multiple of 20, so the wave check happens once a
            // second whatever tick the trap was sprung on.
            if (level.m_46467_() % 20 != 0) return;
            // Any change of key re-arms: the wave ending (key turns ""), the next wave starting,
            // or a different raid taking over. A trap sprung while no wave was up holds "" and
            // stays sprung until a wave starts or it is re-armed by hand.
            if (!waveKey(level, f_58858_).equals(wave)) rearm(level);
        }

        void rearm(ServerLevel level) {
            BlockState state = m_58900_();
            // Re-arming an armed trap does nothing, so manual and automatic re-arming cannot
            // double up.
            if (!state.m_61143_(SPRUNG)) return;
            level.m_7731_(f_58858_, state.m_61124_(SPRUNG, false), 3);
            wave = "";
            m_6596_();
            level.m_7696_(f_58858_, state.m_60734_(), 2, 0);
            level.m_5594_(null, f_58858_, SoundEvents.f_12311_, SoundSource.BLOCKS, 0.6f, 1.3f);
        }

        @Override
        public boolean m_7531_(int id, int data) {
            if (id == 1 || id == 2) {
                // Server and client both accept ids 1 and 2, but only the client records the
                // animation start tick.
                if (f_58857_ != null && f_58857_.f_46443_) {
                    movedAt = f_58857_.m_46467_();
                    rising = id == 1;
                    if (rising) Fx.client(f_58857_, level -> Fx.splinters(level, Vec3.m_82539_(f_58858_)));
                }
                return true;
            }
            return super.m_7531_(id, data);
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            tag.m_128359_("Wave", wave);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            // An older save with no Wave key reads as "", the same as no wave.
            wave = tag.m_128461_("Wave");
        }
    }

    /** A harmful bleed that deals damage once a second. */
    static final class Bleeding extends MobEffect {
        private static final DeferredRegister<MobEffect> EFFECTS =
                DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "eternal_defense");
        static final RegistryObject<MobEffect> BLEEDING = EFFECTS.register("bleeding",
                () -> new Bleeding("punji_bleed"));
        /** The same bleed with its own damage type. */
        static final RegistryObject<MobEffect> INFECTED = EFFECTS.register("infected_bleeding",
                () -> new Bleeding("infected_bleed"));
        static final RegistryObject<MobEffect> VULNERABLE = EFFECTS.register("vulnerable", InfectedMobs.Vulnerable::new);

        final String damage;

        Bleeding(String damage) {
            super(MobEffectCategory.HARMFUL, 0x8A1010);
            this.damage = damage;
        }

        /**
         * Returning true every 20th tick of remaining duration gives one pulse per second; 200
         * ticks is about 10 pulses.
         */
        @Override
        public boolean m_6584_(int ticks, int amplifier) {
            // once a second
            return ticks % 20 == 0;
        }

        @Override
        public void m_6742_(LivingEntity target, int amplifier) {
            if (!(target.m_9236_() instanceof ServerLevel level)) return;
            Holder.Reference<DamageType> type = level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(DefenseWalls.key(damage));
            target.f_19802_ = 0; // every pulse lands
            // Damage scales with amplifier: level 0 deals 2, level 1 deals 4 per pulse.
            target.m_6469_(new DamageSource(type), BLEED_DAMAGE * (amplifier + 1));
            // the wound leaking, so the damage is attributable
            level.m_8767_(new DustParticleOptions(new Vector3f(0.55f, 0.02f, 0.02f), 1f),
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.4, target.m_20189_(),
                    5, 0.2, 0.25, 0.2, 0);
        }
    }

    /**
     * What the trap is fighting: a campaign raid wave in the overworld, or a
     * village raid at the position. Different keys mean a different fight; ""
     * means no wave is up.
     */
    static String waveKey(ServerLevel level, BlockPos at) {
        if (level.m_46472_() == Level.f_46428_) {
            CampaignData campaign = CampaignData.get(level);
            // Raid count plus wave number makes each wave of each campaign raid a distinct key, so
            // the next wave re-arms traps from the last.
            if (campaign.phase.equals("raid")) return "raid " + campaign.raidsStarted + " " + campaign.wave;
        }
        Raid raid = level.m_8832_(at);
        // Only an active village raid counts; the raid id and wave number keep keys from different
        // raids and waves apart.
        if (raid != null && raid.m_37782_()) return "village " + raid.m_37781_() + " " + raid.m_37771_();
        return "";
    }

    /** Stake offset for the animation at the given tick; NaN once it is over. */
    static float stakes(boolean rising, float ticks) {
        // Rising ends by 3 ticks (offset 0) but stays defined until 5; e.g. at tick 1.5 the offset
        // is -10.5 * 0.5 = -5.25. Sinking runs linearly to -10.5 over 20 ticks.
        if (rising) return ticks >= 5 ? Float.NaN : -TRAVEL * Math.max(0f, 1f - ticks / RISE_TICKS);
        return ticks >= SINK_TICKS ? Float.NaN : -TRAVEL * Math.min(1f, ticks / SINK_TICKS);
    }
}
