/*
 * Drives a ranged infected mob. ShootGoal moves it into a firing position each tick and calls
 * m_6504_, which only arms a burst: it plays the attack animation and stores the target, the round
 * count and the first round's tick. The server-side m_8107_ then fires the armed rounds one at a
 * time as their ticks arrive, through fire, which picks an InfectedShots method by the kind's
 * attack type. lastShot, burstLeft, nextRound and burstTarget are the state shared between arming
 * and firing. For SLENDER_PRIEST, m_8107_ also uses nextSummon to summon rats while the mob has a
 * target.
 */
package dev.obdevel.beacon;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 射击单位。
 *
 * <p>战斗循环在单位自己的服务端 aiStep 里。开火时先放出手动画，等 {@code hitTick} 之后再逐发结算，
 * 保证伤害落在出手之后，不会即开即中。
 */
public class InfectedShooter extends InfectedMob implements RangedAttackMob {
    /**
     * Starts far in the past so the first cooldown check passes at once: at f_19797_ 0 the gap is
     * 10,000, which exceeds any ordinary interval.
     */
    private int lastShot = -10_000;
    /**
     * Rounds still to fire in the current burst. A value above 0 also blocks m_6504_ from arming a
     * new burst.
     */
    private int burstLeft;
    private int nextRound;
    private int nextSummon;
    private LivingEntity burstTarget;

    public InfectedShooter(EntityType<? extends InfectedMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void attackGoals() {
        // Priority 2 on f_21345_. ShootGoal is the only caller of m_6504_ in this code.
        this.f_21345_.m_25352_(2, new ShootGoal(this));
    }

    @Override
    public void m_6504_(LivingEntity target, float power) {
        // The cooldown is measured from the start of the previous burst, not its end, so a long
        // burst eats into the interval.
        if (m_9236_().f_46443_ || burstLeft > 0 || f_19797_ - lastShot < kind().interval) {
            return; // 冷却中或连发未完时忽略
        }
        lastShot = f_19797_;
        triggerAnim("action", "attack"); // 每次开火放一次出手动画
        burstTarget = target;
        burstLeft = InfectedRules.rounds(kind());
        // With hitTick 5, roundGap 4 and 3 rounds armed at tick 100, the rounds land at 105, 109
        // and 113.
        nextRound = f_19797_ + kind().hitTick;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!(m_9236_() instanceof ServerLevel l)) return;

        // Fires at most one round per call, so even a late tick never releases several rounds at
        // once.
        if (burstLeft > 0 && f_19797_ >= nextRound) {
            LivingEntity t = burstTarget;
            if (t != null && t.m_6084_()) {
                fire(l, t);
                if (--burstLeft > 0) {
                    // When the last round fires, the target reference is dropped, so no entity is
                    // held between bursts.
                    nextRound = f_19797_ + InfectedRules.roundGap(kind());
                } else burstTarget = null;
            } else { burstLeft = 0; burstTarget = null; } // 目标失效则中止连发
        }

        // 斯莱兰牧师：有目标时每 15 秒召一次鼠
        if (kind() == InfectedRules.Kind.SLENDER_PRIEST && m_5448_() != null && f_19797_ >= nextSummon) {
            // nextSummon starts at 0, so the first summon happens as soon as a target exists.
            // After that, summons are spaced SUMMON_TICKS apart while a target remains.
            nextSummon = f_19797_ + InfectedRules.SUMMON_TICKS;
            dev.obdevel.beacon.InfectedMobs.summonRats(l, this);
        }
    }

    /** 按攻击类型结算一发（命中决策在 InfectedShots）。 */
    private void fire(ServerLevel l, LivingEntity t) {
        // Attack types not listed fall to the default branch and do nothing, although the round
        // still counts against burstLeft.
        switch (kind().attack) {
            case RIFLE, MG -> InfectedShots.bullet(l, this, t);
            case AT_GUN -> InfectedShots.shell(l, this, t);
            case SPORES -> InfectedShots.spores(l, this, t);
            case FANGS -> InfectedShots.fangs(l, this, t);
            default -> {}
        }
    }

    /** 射击走位：够不着或还没看清目标时追近，进入射程后停下侧移并保持距离。 */
    static final class ShootGoal extends Goal {
        final InfectedShooter mob;
        /**
         * Signed streak counter: positive values count consecutive ticks with the target visible,
         * and negative values count consecutive ticks without it.
         */
        int seen;
        /**
         * A value of -1 means the mob is not holding a firing position. A value of 0 or more
         * counts ticks spent in position since the last direction roll.
         */
        int strafe = -1;
        boolean clockwise;
        boolean backwards;

        ShootGoal(InfectedShooter mob) {
            this.mob = mob;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override public boolean m_8036_() { var t = mob.m_5448_(); return t != null && t.m_6084_(); }
        @Override public boolean m_183429_() { return true; }
        @Override public void m_8056_() { mob.m_21561_(true); }
        /**
         * Resets seen and strafe, so the next start has to approach and re-acquire the target for
         * 10 ticks before strafing.
         */
        @Override public void m_8041_() { mob.m_21561_(false); seen = 0; strafe = -1; mob.m_21573_().m_26573_(); }

        @Override
        public void m_8037_() {
            LivingEntity t = mob.m_5448_();
            if (t == null) return;
            var k = mob.kind();
            double distSq = mob.m_20275_(t.m_20185_(), t.m_20186_(), t.m_20189_());
            double range = k.range;
            double keep = InfectedRules.keepAway(k);

            boolean see = mob.m_21574_().m_148306_(t);
            // A visible tick after unseen ticks restarts the count: with seen at -3, the next
            // visible tick gives max(0, -3) + 1 = 1, and nine more visible ticks are needed.
            seen = see ? Math.max(0, seen) + 1 : Math.min(0, seen) - 1;

            // 太远或还没连续看见 10 tick → 走近；进入有效射击位 → 停下。
            if (distSq > range * range || seen < 10) {
                mob.m_21573_().m_5624_(t, 1.0D);
                strafe = -1;
            } else {
                mob.m_21573_().m_26573_();
                strafe++;
            }

            // Each of the two directions flips independently with a 30% chance.
            if (strafe >= 20) { // 每 20 tick 随机换侧移方向
                if (mob.m_217043_().m_188501_() < 0.3F) clockwise = !clockwise;
                if (mob.m_217043_().m_188501_() < 0.3F) backwards = !backwards;
                strafe = 0;
            }

            if (strafe > -1) {
                // The band is compared on squared distances: with keep 10, the mob retreats inside
                // about 7.7 blocks (sqrt 60) and stops retreating beyond about 11.8 (sqrt 140).
                // Between the two, the previous choice is kept.
                if (distSq > keep * keep * 1.4) backwards = false;
                else if (distSq < keep * keep * 0.6) backwards = true;
                if (k.flies) {
                    // strafe is 0 on the first tick in position and after every reset at 20, so a
                    // new orbit point is chosen at most once per 20 ticks.
                    if (strafe == 0) orbit(t, keep); // 飞行单位每轮只选一次环绕点
                } else {
                    mob.m_21566_().m_24988_(backwards ? -0.5F : 0.5F, clockwise ? 0.5F : -0.5F);
                }
                mob.m_21391_(t, 30F, 30F);
            }
            mob.m_21563_().m_24960_(t, 30F, 30F);

            // Called on every qualifying tick. m_6504_ itself drops the call while on cooldown or
            // mid-burst.
            if (see && distSq <= range * range) mob.m_6504_(t, 1.0F);
        }

        private void orbit(LivingEntity t, double keep) {
            // Takes the angle from the target to the mob and shifts it by 0.6 rad (about 34°) in
            // the chosen direction. The point lies keep blocks from the target, HOVER above its y.
            double angle = Math.atan2(mob.m_20189_() - t.m_20189_(), mob.m_20185_() - t.m_20185_()) + (clockwise ? 0.6 : -0.6);
            Vec3 to = new Vec3(t.m_20185_() + Math.cos(angle) * keep, t.m_20186_() + InfectedRules.HOVER, t.m_20189_() + Math.sin(angle) * keep);
            mob.m_21573_().m_26519_(to.f_82479_, to.f_82480_, to.f_82481_, 1.0D);
        }
    }
}
