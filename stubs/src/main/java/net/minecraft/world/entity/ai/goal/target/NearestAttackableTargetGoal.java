// Stand-in for Minecraft's NearestAttackableTargetGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Targets the nearest living entity of a class within follow range. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected LivingEntity found;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        super(mob, mustSee);
        this.targetType = targetType;
    }

    /**
     * Unlike Minecraft, this searches on every call, not at random intervals, and spans the full
     * range vertically, not four blocks.
     */
    @Override
    public boolean m_8036_() {
        double range = followRange();
        found = null;
        double best = Double.MAX_VALUE;
        for (T e : mob.m_9236_().m_6443_(targetType, mob.m_20191_().m_82400_(range),
                e -> e != mob && e.m_6084_() && !e.m_5833_())) {
            if (mustSee && !mob.m_21574_().m_148306_(e)) continue;
            double d = mob.m_20280_(e);
            if (d < best && d <= range * range) {
                best = d;
                found = e;
            }
        }
        return found != null;
    }

    @Override
    public void m_8056_() { mob.m_6710_(found); }
}
