package dev.obdevel.beacon;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Weapon fire on enemies. An ABLAZE mob takes fire damage once a second
 * for as long as the tag lasts; a MARKED mob glows and takes extra damage
 * from every later hit. Both tags are cleared when the mob dies.
 *
 * The fire is mob state, not vanilla fire: vanilla on-fire damage is
 * cancelled on ablaze enemies, and the ablaze tick deals its own damage
 * every 20 ticks at a phase given by the entity id.
 */
final class FireMarks {
    /**
     * Key of the ablaze tag in the persistent data. Its presence marks the mob ablaze, and it
     * holds the fire damage per second as a float.
     */
    static final String ABLAZE = "eternalAblaze";
    /**
     * Key of the marked flag in the persistent data. The flag is read as a boolean, so the mob
     * counts as marked only while it is true.
     */
    static final String MARKED = "eternalMarked";
    /** Damage per ablaze second, times the multiplier. */
    static final float ABLAZE_DAMAGE = 4F;
    /** Bosses take half the fire damage. */
    static final float BOSS_ABLAZE_SHARE = 0.5F;
    /**
     * The fire ticks once per this many ticks, which is once a second at 20 ticks per second.
     */
    static final int ABLAZE_INTERVAL = 20;
    /** Vanilla fire ticks kept on an ablaze mob. */
    static final float SPOTTER_HIT = 4F;
    /** Marked targets take +30% from every later hit. */
    static final float MARKED_BONUS = 0.3F;
    /** Bosses' "marked" bonus is half as large. */
    static final float BOSS_MARKED_BONUS = 0.15F;
    /**
     * Fire ticks kept on an ablaze mob so it stays visibly burning. This is also what ignite tops
     * a mob up to.
     */
    static final int ABLAZE_FIRE_TICKS = 60;

    private FireMarks() {
    }

    /**
     * Scales one second of fire for bosses. For example, 4 per second on a boss gives 2, and on
     * any other mob it stays 4.
     */
    static float ablaze(float perSecond, boolean boss) {
        return perSecond * (boss ? BOSS_ABLAZE_SHARE : 1F);
    }

    /** Ablaze damage per second for a damage multiplier. */
    static float ablazeFor(float multiplier) {
        return ABLAZE_DAMAGE * multiplier;
    }

    /**
     * Applies the marked bonus. For example, a 10 damage hit becomes 13 on a marked mob and 11.5
     * on a marked boss.
     */
    static float marked(float amount, boolean boss) {
        return amount * (1F + (boss ? BOSS_MARKED_BONUS : MARKED_BONUS));
    }

    /** Fire-immune mobs and mobs with fire resistance don't catch fire. */
    static boolean canBurn(boolean fireImmune, boolean fireResistance) {
        return !fireImmune && !fireResistance;
    }

    /**
     * Stacks take the STRONGER hit: a heavier one re-kindles the fire,
     * a weaker one never lowers it.
     */
    static float rekindle(float had, float perSecond) {
        return Math.max(had, perSecond);
    }

    static boolean ablaze(LivingEntity entity) {
        return entity.getPersistentData().m_128441_(ABLAZE);
    }

    static boolean marked(LivingEntity entity) {
        return entity.getPersistentData().m_128471_(MARKED);
    }

    private static boolean boss(LivingEntity entity) {
        return entity.getPersistentData().m_128471_("eternalBoss");
    }

    static void ignite(LivingEntity entity, float perSecond) {
        if (!canBurn(entity.m_5825_(),
            entity.m_21023_(MobEffects.f_19607_))) return;
        CompoundTag data = entity.getPersistentData();
        // A missing tag reads as 0, so the first ignite stores perSecond. Later ignites only ever
        // raise the value: 4 stays 4 against a new 2.
        data.m_128350_(ABLAZE, rekindle(data.m_128457_(ABLAZE), perSecond));
        RaidAdaptation.weaponFire(entity, ABLAZE_FIRE_TICKS);
        // Only raises the remaining fire ticks, never shortens a longer burn that is already
        // running.
        if (entity.m_20094_() < ABLAZE_FIRE_TICKS) {
            entity.m_7311_(ABLAZE_FIRE_TICKS);
        }
    }

    static void mark(LivingEntity entity, Entity source) {
        entity.getPersistentData().m_128379_(MARKED, true);
        // The glow is re-applied unless a glow effect already present passes this check, so an
        // existing glow is not replaced every time.
        var glow = entity.m_21124_(MobEffects.f_19619_);
        if (glow == null || !glow.m_267577_()) {
            // Duration -1 keeps the glow on for as long as the mark lasts. The effect shows no
            // ambient marker and no particles.
            entity.m_147207_(new MobEffectInstance(MobEffects.f_19619_, -1, 0, false, false),
                source);
        }
    }

    /** Set while a spotter hit is dealt, so its knockback is cancelled. */
    private static final ThreadLocal<Boolean> SPOTTING = ThreadLocal.withInitial(() -> false);
    /** Set while the ablaze tick deals its own fire damage. */
    private static final ThreadLocal<Boolean> BURNING = ThreadLocal.withInitial(() -> false);

    /** Deals a spotter hit without knockback. */
    static boolean spot(LivingEntity entity, DamageSource source, float amount) {
        // The knockback handler reads this flag during the damage call, so it has to be set before
        // the hit is dealt.
        SPOTTING.set(true);
        try {
            return RaidAdaptation.weaponDamage(entity, source, amount);
        } finally {
            // Runs even if the damage call throws, so a later normal hit on this thread never
            // loses its knockback.
            SPOTTING.remove();
        }
    }

    /**
     * The fire's tick: opens the immunity window for this one hit, then
     * writes the old value straight back.
     */
    private static void burn(LivingEntity entity, float amount) {
        // The saved value is written back afterwards. The fire's hit then neither eats nor extends
        // the immunity window left by other hits.
        int invulnerable = entity.f_19802_;
        // With the window at zero, the once-a-second fire hit lands even right after a weapon hit.
        entity.f_19802_ = 0;
        BURNING.set(true);
        try {
            RaidAdaptation.weaponDamage(entity, entity.m_269291_().m_269549_(), amount);
        } finally {
            BURNING.remove();
            entity.f_19802_ = invulnerable;
        }
    }

    public static final class MarkEvents {
        @SubscribeEvent
        public void ablazeTick(LivingEvent.LivingTickEvent event) {
            var mob = event.getEntity();
            // Only enemies on the server burn. Client copies and non-enemy mobs are left alone.
            if (!(mob instanceof Enemy) || !(mob.m_9236_() instanceof ServerLevel level)) return;
            if (!ablaze(mob) || !mob.m_6084_()) return;

            // Keep the mob visibly burning while it is ablaze.
            RaidAdaptation.weaponFire(mob, ABLAZE_FIRE_TICKS);
            // In water the mob is neither relit nor shown smoke.
            if (!mob.m_20069_()) {
                if (mob.m_20071_()) {
                    if (level.m_46467_() % 4 == 0) {
                        level.m_8767_(ParticleTypes.f_123744_,
                            mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.5, mob.m_20189_(),
                            3, mob.m_20205_() * 0.3, mob.m_20206_() * 0.3,
                            mob.m_20205_() * 0.3, 0.01);
                    }
                } else if (mob.m_20094_() < ABLAZE_INTERVAL) {
                    mob.m_7311_(ABLAZE_FIRE_TICKS);
                }
            }

            // The entity id offsets each mob's phase, so mobs ignited together burn on different
            // ticks. For example, a mob with id 7 burns at game times 13, 33, 53 and so on.
            if ((level.m_46467_() + mob.m_19879_()) % ABLAZE_INTERVAL == 0) {
                burn(mob, ablaze(mob.getPersistentData().m_128457_(ABLAZE), boss(mob)));
            }
        }

        /**
         * Vanilla on-fire damage is cancelled on ablaze enemies; only the
         * ablaze tick itself burns them.
         */
        @SubscribeEvent
        public void ablazeAttack(LivingAttackEvent event) {
            // The ablaze tick's own hit must get through, even though it would otherwise match the
            // cancelled type below.
            if (BURNING.get()) return;
            if (!(event.getSource().m_276093_(DamageTypes.f_268468_))) return;
            if (event.getEntity() instanceof Enemy && ablaze(event.getEntity())) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public void markedHurt(LivingHurtEvent event) {
            // Hits of zero or less, and damage in the f_268738_ tag, get no marked bonus.
            if (event.getAmount() <= 0F || event.getSource()
                .m_269533_(DamageTypeTags.f_268738_)) return;
            var mob = event.getEntity();
            if (!(mob instanceof Enemy) || !marked(mob)) return;
            event.setAmount(marked(event.getAmount(), boss(mob)));
        }

        /** Spotter hits keep their damage but lose their knockback. */
        @SubscribeEvent
        public void spotterKnockBack(LivingKnockBackEvent event) {
            if (SPOTTING.get()) event.setCanceled(true);
        }

        /** Clears both marks when the mob dies. */
        @SubscribeEvent
        public void marksDeath(LivingDeathEvent event) {
            CompoundTag data = event.getEntity().getPersistentData();
            // Both tags are removed together, and only when at least one of them exists.
            if (data.m_128441_(ABLAZE) || data.m_128441_(MARKED)) {
                data.m_128473_(ABLAZE);
                data.m_128473_(MARKED);
            }
        }
    }
}
