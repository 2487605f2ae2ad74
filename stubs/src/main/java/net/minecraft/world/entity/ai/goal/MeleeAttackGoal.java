// Stand-in for Minecraft's MeleeAttackGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/** Chases the mob's target and hits it when in reach and the attack interval has passed. */
public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speed;
    private final boolean followWithoutSight;
    private int ticksUntilNextAttack;

    public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followWithoutSight) {
        this.mob = mob;
        this.speed = speed;
        this.followWithoutSight = followWithoutSight;
        m_7021_(java.util.EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Minecraft also needs a path or reach to start; here a live target is enough.
        LivingEntity target = mob.m_5448_();
        return target != null && target.m_6084_();
    }

    @Override
    public void m_8056_() {
        mob.m_21573_().m_5624_(mob.m_5448_(), speed);
        ticksUntilNextAttack = 0;
    }

    @Override
    public void m_8041_() { mob.m_21573_().m_26573_(); }

    @Override
    public boolean m_183429_() { return true; }

    @Override
    public void m_8037_() {
        // No look at the target here, unlike Minecraft.
        LivingEntity target = mob.m_5448_();
        if (target == null) return;
        if (followWithoutSight || mob.m_21574_().m_148306_(target)) mob.m_21573_().m_5624_(target, speed);
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        m_6739_(target, mob.m_20280_(target));
    }

    /** Attacks when the target is within reach and the interval has passed. */
    protected void m_6739_(LivingEntity enemy, double distanceSqr) {
        if (distanceSqr <= m_6639_(enemy) && ticksUntilNextAttack <= 0) {
            ticksUntilNextAttack = m_183277_(m_25566_());
            mob.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
            mob.m_7327_(enemy);
        }
    }

    protected int m_25566_() { return m_183277_(20); }

    /** Squared reach: from the mob's width and the target's. */
    protected double m_6639_(LivingEntity target) {
        double w = mob.m_20205_() * 2.0;
        return w * w + target.m_20205_();
    }
}
