/*
 * Runs the server-side behaviour of the boss mobs and a web-climbing spider, all built on
 * InfectedMob. Giant gives a body a block of consecutive entity IDs and, after each AI step, has
 * every hitbox part follow it; GraveTitan and Broodmaw extend it. Each GraveTitan AI step checks
 * in order: a running roar freezes it, a due roar starts one while it has a target, and otherwise
 * walking on the ground stomps on a timer. Its land hook adds a shockwave. Broodmaw stays frozen
 * and unable to melee while a synced burrow counter runs down from its first server tick, then
 * spawns offspring on a timer. PaleWebSpider syncs its wall contact for climbing and releases
 * three spiders on death.
 */
package dev.obdevel.beacon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

final class InfectedBosses {
    private InfectedBosses() {}

    /**
     * Base for large bosses made of several hitbox parts that follow the main body.
     */
    public static class Giant extends InfectedMob {
        /**
         * One part per slot, built by InfectedMobs.parts for this body; getParts hands out this
         * same array, and the order of its slots decides which ID each part gets.
         */
        final InfectedPart[] parts = InfectedMobs.parts(this);

        // Reserves consecutive entity IDs for the main body and each of its parts.
        Giant(EntityType<? extends InfectedMob> type, Level level) {
            super(type, level);
            // getAndAdd returns the old counter and moves it past parts.length + 1 IDs. With the
            // counter at 100 and three parts, the body takes 101, the parts take 102 to 104, and
            // the counter ends at 104.
            int base = f_19843_.getAndAdd(parts.length + 1) + 1;
            m_20234_(base);
        }

        @Override
        public void m_20234_(int id) {
            super.m_20234_(id);
            // parts is still null for any call made before the field initializer runs, such as one
            // from a superclass constructor, so such a call sets only the body's ID.
            if (parts == null) return;
            // Part i gets id + i + 1, so the block stays contiguous whenever the body's ID is set
            // again.
            for (int i = 0; i < parts.length; i++) parts[i].m_20234_(id + i + 1);
        }

        @Override
        public boolean isMultipartEntity() {
            return true;
        }

        @Override
        public PartEntity<?>[] getParts() {
            return parts;
        }

        @Override
        public void m_8107_() {
            super.m_8107_();
            // Parts move after the body's own step, so they line up with its position for this
            // tick.
            for (InfectedPart part : parts) part.follow();
        }

        @Override
        public AABB m_6921_() {
            // Larger than the box so the body isn't culled while only partly on screen.
            return this.m_20191_().m_82377_(6.0, 1.5, 6.0);
        }
    }

    public static final class GraveTitan extends Giant {
        private int nextRoar = 200;
        private int roarEnd = -1;
        private int nextStep;

        public GraveTitan(EntityType<? extends InfectedMob> type, Level level) {
            super(type, level);
        }

        /**
         * True only from the tick roar ran until roarEnd. roarEnd starts at -1 and is not saved,
         * so a fresh or reloaded titan is not roaring.
         */
        boolean roaring() {
            return roarEnd >= 0 && f_19797_ < roarEnd;
        }

        @Override
        protected void land(Entity target) {
            super.land(target);
            if (!(m_9236_() instanceof ServerLevel level)) return;
            // Shockwave centred in front of the body.
            Vec3 at = m_20182_().m_82549_(Vec3.m_82498_(0.0F, f_20883_).m_82490_(4.2));
            // The query box is a cube around the point, and the distance test below trims it to a
            // sphere. The filter skips the titan, the attack target, Enemy mobs, and creative or
            // spectator players.
            for (LivingEntity entity : level.m_6443_(LivingEntity.class,
                    new AABB(at, at).m_82400_(InfectedRules.SLAM_RADIUS),
                    other -> other != this && other != target && other.m_6084_()
                            && !(other instanceof Enemy)
                            && !(other instanceof Player player
                            && (player.m_7500_() || player.m_5833_())))) {
                double distance = Math.sqrt(entity.m_20238_(at));
                if (distance > InfectedRules.SLAM_RADIUS) continue;
                // Damage falls linearly from full at the centre to half at the edge; at half the
                // radius the factor is 1 - 0.5 * 0.5 = 0.75. The upward push happens only when
                // hurt accepts the damage.
                if (entity.m_6469_(m_269291_().m_269333_(this),
                        (float) (InfectedRules.SLAM_DAMAGE * (1.0 - distance / InfectedRules.SLAM_RADIUS * 0.5)))) {
                    entity.m_5997_(0.0, 0.55, 0.0);
                }
            }
            Fx.send(level, Fx.Kind.SHOCKWAVE, at, (float) InfectedRules.SLAM_RADIUS);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    SoundEvents.f_11913_,
                    SoundSource.HOSTILE, 2.5f, 0.6f);
        }

        @Override
        public void m_8107_() {
            super.m_8107_();
            // Only the server runs roar and stomp logic, and a dead titan does nothing.
            if (!(m_9236_() instanceof ServerLevel level) || !m_6084_()) return;
            if (roaring()) {
                // Stopping navigation and zeroing horizontal motion while keeping vertical motion
                // holds the titan in place during the roar but still lets it fall.
                m_21573_().m_26573_();
                m_20334_(0.0, m_20184_().f_82480_, 0.0);
                return;
            }
            // A roar needs a target and uses up the tick, so no stomp happens on a roar tick.
            if (m_5448_() != null && f_19797_ >= nextRoar) {
                roar(level);
                return;
            }
            // A horizontal speed squared above 0.0004 means moving faster than 0.02 blocks per
            // tick, so standing still or turning in place never stomps.
            if (m_20096_() && m_20184_().m_165925_() > 0.0004
                    && f_19797_ >= nextStep) {
                nextStep = f_19797_ + InfectedRules.STEP_TICKS;
                stomp(level);
            }
        }

        private void stomp(ServerLevel level) {
            double r = InfectedRules.STEP_RADIUS;
            // Hits only grounded, living, non-Enemy entities within STEP_RADIUS sideways and one
            // block up or down of the body, skipping creative and spectator players; damage is
            // flat and the push is smaller than the slam's.
            for (LivingEntity entity : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(r, 1.0, r),
                    other -> other != this && other.m_20096_() && other.m_6084_()
                            && !(other instanceof Enemy)
                            && !(other instanceof Player player
                            && (player.m_7500_() || player.m_5833_())))) {
                if (entity.m_6469_(m_269291_().m_269333_(this), (float) InfectedRules.STEP_DAMAGE)) {
                    entity.m_5997_(0.0, 0.35, 0.0);
                }
            }
            Fx.send(level, Fx.Kind.STOMP, m_20182_(), (float) r);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_12361_,
                    SoundSource.HOSTILE, 3.0f, 0.5f);
        }

        private void roar(ServerLevel level) {
            // Both timers count from the current tick: the next roar is due ROAR_TICKS after this
            // one starts, and roaring() holds for ROAR_LENGTH ticks.
            nextRoar = f_19797_ + InfectedRules.ROAR_TICKS;
            roarEnd = f_19797_ + InfectedRules.ROAR_LENGTH;
            triggerAnim("action", "roar");
            double r = InfectedRules.ROAR_RADIUS;
            // The box is a cube around the body, and the squared-distance test limits the effect
            // to living Enemy mobs within a sphere of radius r around the titan's position.
            for (LivingEntity entity : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82400_(r),
                    other -> other != this && other instanceof Enemy
                            && other.m_6084_() && other.m_20280_(this) <= r * r)) {
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19596_, InfectedRules.ROAR_SPEED_TICKS, InfectedRules.ROAR_SPEED_LEVEL));
            }
            // The effect's size scales with the titan's height, 0.85 of it.
            Fx.send(level, Fx.Kind.ROAR, m_20185_(), m_20186_(), m_20189_(), (float) (m_20206_() * 0.85));
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_12363_,
                    SoundSource.HOSTILE, 5.0f, 0.45f);
        }

        @Override
        public boolean m_7327_(Entity target) {
            // Melee is refused for the whole roar.
            return !roaring() && super.m_7327_(target);
        }

        @Override
        public void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            // Saved as ticks remaining rather than an absolute tick, so on load it can be added to
            // whatever tickCount the loaded entity has. roarEnd and nextStep are not saved.
            tag.m_128405_("NextRoar", nextRoar - f_19797_);
        }

        @Override
        public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            // A missing tag reads as 0, and any value under 40 is raised to 40, so a reloaded
            // titan waits at least 40 ticks before roaring.
            nextRoar = f_19797_ + Math.max(40, tag.m_128451_("NextRoar"));
        }
    }

    public static final class Broodmaw extends Giant {
        /**
         * Synced so the client renderer can read burrow() and sink the model.
         */
        static final EntityDataAccessor<Integer> BURROW =
                SynchedEntityData.m_135353_(Broodmaw.class, EntityDataSerializers.f_135028_);
        /**
         * Saved, so a reloaded Broodmaw does not burrow again; nextBrood is not saved and restarts
         * at 100 on each load.
         */
        private boolean emerged;
        private int nextBrood = 100;

        public Broodmaw(EntityType<? extends InfectedMob> type, Level level) {
            super(type, level);
        }

        @Override
        protected void m_8097_() {
            super.m_8097_();
            f_19804_.m_135372_(BURROW, 0);
        }

        int burrow() {
            return f_19804_.m_135370_(BURROW);
        }

        @Override
        public void m_8107_() {
            super.m_8107_();
            if (!(m_9236_() instanceof ServerLevel level) || !m_6084_()) return;
            // On the first server AI tick after creation, this starts the burrow countdown at
            // BURROW_TICKS.
            if (!emerged) {
                emerged = true;
                f_19804_.m_135381_(BURROW, InfectedRules.BURROW_TICKS);
                triggerAnim("action", "spawn");
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        SoundEvents.f_144206_,
                        SoundSource.HOSTILE, 3.0f, 0.5f);
            }
            int burrow = burrow();
            // Each burrow tick lowers the counter by one, holds the body still except vertically,
            // and skips brooding. The burst effect fires on counts divisible by 6, and the counter
            // reaches 0 after BURROW_TICKS ticks.
            if (burrow > 0) {
                f_19804_.m_135381_(BURROW, burrow - 1);
                m_21573_().m_26573_();
                m_20334_(0.0, m_20184_().f_82480_, 0.0);
                if (burrow % 6 == 0) Fx.send(level, Fx.Kind.BURROW, m_20182_(), 2.5f);
                return;
            }
            if (m_5448_() != null && f_19797_ >= nextBrood) {
                // The timer advances before brood runs, so a capped or failed spawn still waits a
                // full BROOD_TICKS.
                nextBrood = f_19797_ + InfectedRules.BROOD_TICKS;
                brood(level);
            }
        }

        private void brood(ServerLevel level) {
            // Stops once the WHITE_ZOMBIE offspring count that InfectedMobs.offspring reports for
            // this Broodmaw reaches BROOD_MAX.
            if (InfectedMobs.offspring(level, this, InfectedRules.Kind.WHITE_ZOMBIE) >= InfectedRules.BROOD_MAX) return;
            // The spawn point is MAW_AHEAD blocks ahead along the body's facing and MAW_UP blocks
            // up.
            Vec3 at = m_20182_().m_82549_(Vec3.m_82498_(0.0F, f_20883_).m_82490_(InfectedRules.MAW_AHEAD))
                    .m_82520_(0.0, InfectedRules.MAW_UP, 0.0);
            InfectedMob child = InfectedMobs.spawnChild(
                    level, this, InfectedRules.Kind.WHITE_ZOMBIE, at);
            // No animation or sound plays when no child was spawned.
            if (child == null) return;
            triggerAnim("action", "spawn");
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    SoundEvents.f_12388_,
                    SoundSource.HOSTILE, 2.0f, 0.5f);
        }

        @Override
        public boolean m_7327_(Entity target) {
            // Melee is refused until the burrow counter reaches 0.
            return burrow() <= 0 && super.m_7327_(target);
        }

        @Override
        public void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            tag.m_128379_("Emerged", emerged);
        }

        @Override
        public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            emerged = tag.m_128471_("Emerged");
        }
    }

    public static final class PaleWebSpider extends InfectedMob {
        /**
         * The server writes this wall-contact flag and both sides read it.
         */
        static final EntityDataAccessor<Boolean> CLIMBING =
                SynchedEntityData.m_135353_(PaleWebSpider.class, EntityDataSerializers.f_135035_);

        public PaleWebSpider(EntityType<? extends InfectedMob> type, Level level) {
            super(type, level);
        }

        @Override
        protected void m_8097_() {
            super.m_8097_();
            f_19804_.m_135372_(CLIMBING, false);
        }

        @Override
        protected PathNavigation m_6037_(Level level) {
            // Wall-climber navigation lets paths run up vertical surfaces.
            return new WallClimberNavigation(this, level);
        }

        @Override
        public void m_8119_() {
            super.m_8119_();
            // Only the server sets the flag from its horizontal collision state. Clients receive
            // it as synced data, so m_6147_ gives the same answer on both sides.
            if (!m_9236_().f_46443_) f_19804_.m_135381_(CLIMBING, f_19862_);
        }

        @Override
        public boolean m_6147_() {
            return f_19804_.m_135370_(CLIMBING);
        }

        @Override
        public void m_7601_(BlockState state, Vec3 speed) {
            // Cobweb blocks are ignored so webs never slow it; any other block applies the normal
            // slowdown.
            if (!state.m_60713_(Blocks.f_50033_)) super.m_7601_(state, speed);
        }

        @Override
        public void m_6667_(DamageSource cause) {
            super.m_6667_(cause);
            if (!(m_9236_() instanceof ServerLevel level)) return;
            // Makes three spiders, each placed within one block of the death point on x and z, 0.2
            // up, with a random yaw. A null from create skips that spider, and each one targets
            // the killer when the killer is a LivingEntity.
            for (int i = 0; i < 3; i++) {
                Spider spider =
                        EntityType.f_20479_.m_20615_(level);
                if (spider == null) continue;
                spider.m_7678_(m_20185_() + (f_19796_.m_188500_() - 0.5) * 2.0, m_20186_() + 0.2,
                        m_20189_() + (f_19796_.m_188500_() - 0.5) * 2.0, f_19796_.m_188501_() * 360.0f, 0.0f);
                spider.m_6518_(level, level.m_6436_(m_20183_()),
                        MobSpawnType.MOB_SUMMONED, null, null);
                if (cause.m_7639_() instanceof LivingEntity killer) spider.m_6710_(killer);
                level.m_7967_(spider);
            }
        }
    }
}
