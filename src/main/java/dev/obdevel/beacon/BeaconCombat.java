package dev.obdevel.beacon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Who fights whom around the beacon: which mobs count as hostile or ranged, when a raider has to
 * break through, what a raider's shot does to a block, and the stand-in entity raiders attack
 * in place of the beacon.
 */
final class BeaconCombat {

    private BeaconCombat() {}

    /** The persistent-data flag every raid mob carries. */
    static final String RAIDER = "eternalRaider";

    /**
     * Blocks from its goal beyond which an idle raider is held up and breaks through; within
     * them it fights instead.
     */
    static final double BREACH_REACH = 3.0;

    /** A hostile mob: a monster by kind, or a mob tagged as a raider whatever its kind. */
    static boolean hostile(Mob m) {
        return m instanceof Enemy || m.getPersistentData().m_128471_(RAIDER);
    }

    /**
     * A mob that attacks from range: the bow users and other shooters of {@link Elites#shooter},
     * and the infected kinds whose attack is not melee.
     */
    static boolean ranged(Mob mob) {
        return Elites.shooter(mob) || mob instanceof InfectedMob infected && infected.kind().ranged();
    }

    /**
     * Whether an idle raider has to break through to go on: only in a running raid, when it
     * stands more than {@link #BREACH_REACH} blocks from its goal (its target, else the beacon).
     * A ranged raider that sees its target shoots from where it stands.
     */
    static boolean needsBreach(Mob mob, CampaignData d) {
        if (!d.active()) return false;
        LivingEntity target = mob.m_5448_();
        // A ranged raider with its target in sight never breaks through, however far off it
        // stands; this check comes before the distance test.
        if (target != null && ranged(mob) && mob.m_142582_(target)) return false;
        // With no target the goal is the centre of the beacon block.
        Vec3 goal = target != null ? target.m_20182_() : Vec3.m_82512_(d.beacon);
        // Squared distances avoid a root: 3 blocks compares against 9.
        return mob.m_20238_(goal) > BREACH_REACH * BREACH_REACH;
    }

    /**
     * A shot fired by {@code shooter} (through {@code projectile}, which may be the shooter
     * itself) struck a block: a raider's shot chips the block hit as a ranged hit of
     * {@link RaidDigging#SHOT}; other mobs' shots leave blocks alone.
     */
    static void blockImpact(Entity projectile, Mob shooter, BlockHitResult hit) {
        // Only the shooter's raider flag counts, not the projectile's; on a client level nothing
        // happens.
        if (!(projectile.m_9236_() instanceof ServerLevel l) || !shooter.getPersistentData().m_128471_(RAIDER)) return;
        RaidDigging.hit(l, CampaignData.get(l), hit.m_82425_(), shooter, RaidDigging.SHOT, true);
    }

    /**
     * Invisible, unmoving stand-in for the beacon that raiders target. A hostile mob's hit takes
     * the beacon's health down in a running raid and is logged for the after-action report; the
     * stand-in itself never takes damage.
     */
    public static final class Objective extends Mob {
        Objective(EntityType<? extends Mob> type, Level level) {
            super(type, level);
            m_21557_(true);
            m_6842_(true);
            m_20225_(true);
            m_20242_(true);
            f_19794_ = true;
        }

        /** Always invisible. */
        @Override
        public boolean m_20145_() {
            return true;
        }

        /** Nothing pushes it. */
        @Override
        public boolean m_6094_() {
            return false;
        }

        /** It never moves off the beacon. */
        @Override
        public void m_7023_(Vec3 motion) {
            m_20256_(Vec3.f_82478_);
        }

        /** Only hostile mobs' blows reach it. */
        @Override
        public boolean m_6673_(DamageSource source) {
            return !(source.m_7639_() instanceof Mob m && hostile(m));
        }

        /**
         * A hostile mob's blow, other than an explosion, during a running raid: the beacon loses
         * the damage ({@link RaidModifiers#EXPOSED_BEACON} times it while that modifier is on)
         * rounded to whole points (at least one), down to 0.
         */
        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            if (!(m_9236_() instanceof ServerLevel l)) return false;
            if (!(source.m_7639_() instanceof Mob attacker) || !hostile(attacker)
                    || source.m_269533_(DamageTypeTags.f_268415_)) return false;
            CampaignData d = CampaignData.get(l);
            if (!d.active()) return false;
            if (RaidModifiers.on(d, "exposed_beacon")) amount *= (float) RaidModifiers.EXPOSED_BEACON;
            // Rounded to the nearest point with a floor of 1: a blow of 0.3 costs 1, one of 6.6
            // costs 7.
            int damage = Math.max(1, Math.round(amount));
            d.health = Math.max(0, d.health - damage);
            d.m_77762_();
            AfterAction.beaconHit(d, attacker, damage);
            return true;
        }
    }
}
