package dev.obdevel.beacon;

import dev.obdevel.beacon.InfectedRules.Kind;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Infected horde mob. One class serves every {@link InfectedRules.Kind}; the kind is looked up
 * from the entity type and drives experience reward, movement, attacks, sounds and animations.
 */
public class InfectedMob extends Monster implements GeoEntity {

    /**
     * Cached result of the kind lookup. It has no initializer, so a value set while the super
     * constructor is still running is kept instead of being reset to null.
     */
    private InfectedRules.Kind kind;

    public InfectedMob(EntityType<? extends InfectedMob> type, Level level) {
        super(type, level);
        Kind k = kind();
        // Experience reward by rank: 100, 40, 12, with 6 for every other rank.
        this.f_21364_ = switch (k.rank) {
            case BOSS -> 100;
            case MINIBOSS -> 40;
            case ELITE -> 12;
            default -> 6;
        };
        if (k.flies) {
            this.f_21342_ = new FlyingMoveControl(this, 20, true);
            this.m_20242_(true);
        }
        this.m_274367_(stepHeightFor(k));
    }

    /**
     * Resolves lazily so overrides called before the constructor body runs still get a kind. Every
     * later call returns the same cached kind.
     */
    Kind kind() {
        if (kind == null) kind = InfectedMobs.kind(m_6095_());
        return kind;
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        if (!kind().flies) return super.m_6037_(level);
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.m_26440_(false);
        nav.m_7008_(true);
        nav.m_26443_(true);
        return nav;
    }

    /** Step height grows with body size; bosses and the widest kinds step highest. */
    private static float stepHeightFor(Kind k) {
        // GRAVE_TITAN is checked first, so it gets 2.6 even though it may also match the boss or
        // width test.
        return k == Kind.GRAVE_TITAN ? 2.6F
                : (k.boss() || k.width >= 3.0F) ? 1.6F
                : (k.width >= 1.2F ? 1.1F : 0.6F);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        attackGoals();
        if (kind().flies) {
            this.f_21345_.m_25352_(5, new WaterAvoidingRandomFlyingGoal(this, 1.0D));
        } else {
            this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        }
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, InfectedMob.class));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // The villager and iron golem target goals share priority 3, so neither preempts the
        // other.
        if (kind() != Kind.FALSE_VILLAGER) {
            // The false villager does not target villagers.
            this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, false));
        }
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    /** Adds the melee chase-and-strike goal; subclasses may replace it. */
    protected void attackGoals() {
        this.f_21345_.m_25352_(2, new StrikeGoal(this));
    }

    /** Squared reach: half of both widths plus a flat bonus, larger for bosses. */
    double reachSqr(Entity target) {
        // For a 0.6-wide mob against a 0.6-wide player, d = 0.3 + 0.3 + 0.9 = 1.5, giving 2.25. A
        // boss adds 2.0 instead of 0.9.
        double d = this.m_20205_() * 0.5 + target.m_20205_() * 0.5 + (kind().boss() ? 2.0 : 0.9);
        return d * d;
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Only one wound-up strike can be pending at a time; a second call before it lands returns
        // false. The client never starts a strike.
        if (this.m_9236_().f_46443_  || strikeAt >= 0) return false;
        // Wind the attack up: the model plays "attack" immediately, the hit lands
        // kind().hitTick ticks later.
        this.triggerAnim("action", "attack");
        // Stores an absolute tick rather than a countdown. With hitTick 8 and tickCount 100, the
        // hit is checked from tick 108 on.
        strikeAt = this.f_19797_ + kind().hitTick;
        strikeTarget = target;
        // Lunging kinds get a small horizontal push toward the target.
        if (lunges()) {
            Vec3 dir = target.m_20182_().m_82546_(this.m_20182_());
            double len = dir.m_165924_();
            if (len > 0.01) {
                // Normalizes the horizontal direction and scales it to 0.22. A target 3 east and 4
                // south adds (0.132, 0, 0.176) to velocity, whatever the distance.
                this.m_20256_(this.m_20184_().m_82520_(dir.f_82479_ / len * 0.22, 0.0, dir.f_82481_ / len * 0.22));
            }
        }
        return true;
    }

    /** Kinds that lunge forward when they attack (see {@link #m_7327_}). */
    private boolean lunges() {
        Kind k = kind();
        return k == Kind.SHOTGUN_HUSK || k == Kind.TRI_HOUND || k == Kind.FALSE_VILLAGER
                || k == Kind.BROODMAW_MAGGOT || k == Kind.GIANT_RAT || k == Kind.CAVALRY_RIDER;
    }

    /** Deals the delayed hit and, if it connects, applies the kind's effects. */
    protected void land(Entity target) {
        if (super.m_7327_(target) && target instanceof LivingEntity living) {
            effects(kind(), living);
        }
    }

    private int strikeAt = -1;
    private Entity strikeTarget;

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (m_9236_().f_46443_) return;
        // Fires on the first tick at or past strikeAt, so a skipped tick only delays the hit and
        // never loses it.
        if (strikeAt >= 0 && f_19797_ >= strikeAt) {
            // The hit lands on the beat, if the target is still alive and within range.
            Entity t = strikeTarget;
            // Cleared before land() runs, so the strike is spent even if land() fails or starts a
            // new strike.
            strikeAt = -1;
            strikeTarget = null;
            // The tolerance is looser than the reach used to start the swing. For two mobs 0.6
            // wide and no boss, reach is 1.5² = 2.25, so the hit still lands up to 2.25 * 1.6 + 2
            // = 5.6 (about 2.37 blocks).
            if (t != null && t.m_6084_() && m_20280_(t) <= reachSqr(t) * 1.6 + 2.0) {
                land(t);
            }
        }
        if (kind().flies) holdAltitude();
        // A bar that already exists keeps being updated after the kind check would skip it, so it
        // can still be cleared.
        if (bar != null || kind().boss()) updateBar();
    }

    /** Keeps flyers within a height band above the ground; the slender priest flies lower. */
    private void holdAltitude() {
        double ground = m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, m_146903_(), m_146907_());
        double over = m_20186_() - ground;
        double top = kind() == Kind.SLENDER_PRIEST ? 3.0 : 9.0;
        // The band is over − ground. For the slender priest it is 1.2 to 3.0; for all other flyers
        // it is 1.0 to 9.0.
        double bottom = kind() == Kind.SLENDER_PRIEST ? 1.2000000000000002 : 1.0;
        double vy = m_20184_().f_82480_;
        // The velocity checks stop the nudges from stacking. Vertical speed only builds up to
        // about ±0.08 before nudging pauses.
        if (over > top && vy > -0.08) {
            m_20256_(m_20184_().m_82520_(0, -0.04, 0));
        } else if (over < bottom && vy < 0.08) {
            m_20256_(m_20184_().m_82520_(0, 0.05, 0));
        }
    }

    private ServerBossEvent bar;

    /**
     * Server boss bar, refreshed every 10 ticks and shown to players within 48 blocks.
     * Red for bosses, purple otherwise; cleared while the {@code eternalBoss} persistent-data
     * flag is set or the mob is dead.
     */
    private void updateBar() {
        // Runs only on server ticks divisible by 10. Because of this, hiding when suppressed or
        // dead also lags by up to 10 ticks.
        if ((f_19797_ % 10) != 0 || !(m_9236_() instanceof ServerLevel level)) return;
        if (bar == null) {
            bar = new ServerBossEvent(m_5446_(),
                    kind().rank == InfectedRules.Rank.BOSS ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.PURPLE,
                    BossEvent.BossBarOverlay.NOTCHED_10);
        }
        boolean suppressed = getPersistentData().m_128471_("eternalBoss") || !m_6084_();
        if (suppressed) {
            bar.m_7706_();
            return;
        }
        bar.m_6456_(m_5446_());
        // Clamped to 0..1, since health can briefly exceed max health or drop below zero.
        bar.m_142711_(Math.max(0f, Math.min(1f, m_21223_() / m_21233_())));
        for (ServerPlayer player : level.m_6907_()) {
            // 48 * 48 is compared against the squared distance, i.e. 48 blocks. Players outside
            // that range are removed every refresh.
            if (player.m_20280_(this) <= InfectedRules.BAR_RANGE * InfectedRules.BAR_RANGE) bar.m_6543_(player);
            else bar.m_6539_(player);
        }
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        // Drops the player from the bar as soon as they stop tracking the mob, without waiting for
        // the next 10-tick refresh.
        if (bar != null) bar.m_6539_(player);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        super.m_142687_(reason);
        // Clears all viewers when the mob is removed for any reason, so no bar is left behind.
        if (bar != null) bar.m_7706_();
    }

    /** Spiders and mosquitoes count as arthropods, the corpse-like kinds as undead. */
    @Override
    public MobType m_6336_() {
        return switch (kind()) {
            case PALE_WEB_SPIDER, BLOAT_MOSQUITO -> MobType.f_21642_;       // arthropod
            case BLIGHT_ZOMBIE, WHITE_ZOMBIE, WHITE_SKELETON, SHOTGUN_HUSK,
                 HOLLOW_LANTERN, GRAVE_TITAN, TRI_HOUND -> MobType.f_21641_; // undead
            default -> MobType.f_21640_;
        };
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        // Flyers never take fall damage.
        return kind().flies ? false : super.m_142535_(fallDistance, multiplier, source);
    }

    @Override
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
        // Flyers take no fall handling.
        if (!kind().flies) super.m_7840_(y, onGround, state, pos);
    }

    @Override
    public boolean m_6094_() {
        return !kind().boss() && super.m_6094_();
    }

    /** None of these mobs can be leashed. */
    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    @Override
    public boolean m_6072_() {
        return !kind().boss() && super.m_6072_();
    }

    // --- voice: sounds and pitch per kind (see InfectedMobs.sound / InfectedMobs.pitch) ---

    @Override
    protected SoundEvent m_7515_() {
        return InfectedMobs.sound(kind(), 0);
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return InfectedMobs.sound(kind(), 1);
    }

    @Override
    protected SoundEvent m_5592_() {
        return InfectedMobs.sound(kind(), 2);
    }

    @Override
    public float m_6100_() {
        return super.m_6100_() * InfectedMobs.pitch(kind());
    }

    @Override
    protected float m_6121_() {
        return kind().boss() ? 2.5F : 1.0F;
    }

    /** On-hit effects: bleeding for kinds with bleed ticks, plus an extra effect from the hollow lantern. */
    static void effects(Kind k, LivingEntity victim) {
        int bleed = InfectedRules.bleedTicks(k);
        if (bleed > 0) {
            victim.m_7292_(new MobEffectInstance(PunjiTrap.Bleeding.INFECTED.get(), bleed, 0));
        }
        if (k == Kind.HOLLOW_LANTERN) {
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19610_, InfectedRules.BLIND_TICKS, 0));
        }
    }

    // --- GeckoLib ---

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        String prefix = "animation." + kind().id + ".";
        RawAnimation idle = RawAnimation.begin().thenLoop(prefix + "idle");
        RawAnimation move = RawAnimation.begin().thenLoop(prefix +
                (kind() == Kind.BLOAT_MOSQUITO ? "fly" : "walk"));
        // Flyers also count as moving when their horizontal speed squared exceeds 0.001, since
        // they may drift without a path.
        controllers.add(new AnimationController<>(this, "main", 5, s ->
                s.setAndContinue(s.isMoving() || (kind().flies && m_20184_().m_165925_() > 1.0E-3)
                        ? move : idle)));
        // This controller plays nothing unless triggered. Its name and the "attack" key must match
        // the triggerAnim call that starts a strike.
        var action = new AnimationController<>(this, "action", 2, s -> PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin().thenPlay(prefix + "attack"));
        if (kind() == Kind.BROODMAW_MAGGOT) {
            action.triggerableAnim("spawn", RawAnimation.begin().thenPlay(prefix + "spawn"));
        }
        if (kind() == Kind.GRAVE_TITAN) {
            action.triggerableAnim("roar", RawAnimation.begin().thenPlay(prefix + "roar"));
        }
        controllers.add(action);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // --- attack AI: delayed strike + per-kind attack interval ---

    /** Shared melee goal: interval from {@code Kind.interval}, strike timed to the swing. */
    static final class StrikeGoal extends MeleeAttackGoal {
        final InfectedMob mob;
        private int cooldown;

        StrikeGoal(InfectedMob mob) {
            super(mob, 1.0, true);
            this.mob = mob;
        }

        @Override
        public void m_8056_() {
            super.m_8056_();
            this.cooldown = 0;
        }

        @Override
        public void m_8037_() {
            // The own cooldown counts down before the superclass tick, so an attack check in that
            // same tick sees the reduced value.
            if (cooldown > 0) cooldown--;
            super.m_8037_();
            LivingEntity target = mob.m_5448_();
            if (target == null) return;
            double distSqr = mob.m_20280_(target);
            double reach = m_6639_(target);
            double near = Math.sqrt(reach) + Math.max(4.0F, mob.m_20205_());
            // Inside 70% of the squared reach, or without line of sight, the goal's own pathing is
            // left in charge.
            if (distSqr <= reach * 0.7 || !mob.m_21574_().m_148306_(target)) return;
            // "Close" means within sqrt(reach) plus at least 4 blocks horizontally-inclusive, and
            // less than 2.5 blocks apart vertically.
            boolean close = distSqr < near * near && Math.abs(target.m_20186_() - mob.m_20186_()) < 2.5;
            if (close) {
                mob.m_21573_().m_26573_();     // stop pathing when close
            }
            // When close, or when the path is done and the target is within 12 blocks,
            // steer straight at the target.
            if (close || (mob.m_21573_().m_26571_() && distSqr < 12 * 12)) {
                mob.m_21566_().m_6849_(target.m_20185_(), target.m_20186_(), target.m_20189_(), 1.0);
            }
        }

        @Override
        protected int m_25566_() {
            return m_183277_(mob.kind().interval); // attack rate by kind
        }

        @Override
        protected double m_6639_(LivingEntity target) {
            return mob.reachSqr(target);
        }

        @Override
        protected void m_6739_(LivingEntity enemy, double distanceSqr) {
            // This cooldown is separate from the superclass timer and is re-armed only when a
            // swing actually starts.
            if (distanceSqr > m_6639_(enemy) || cooldown > 0) return;
            cooldown = m_25566_();
            mob.m_6674_(InteractionHand.MAIN_HAND); // swing animation
            mob.m_7327_(enemy);
        }
    }
}
