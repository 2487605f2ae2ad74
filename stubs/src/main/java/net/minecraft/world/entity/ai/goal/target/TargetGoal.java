// Stand-in for Minecraft's TargetGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** A goal that picks the mob's target; it goes on while the target lives. */
public abstract class TargetGoal extends net.minecraft.world.entity.ai.goal.Goal {
    protected final Mob mob;
    protected final boolean mustSee;

    public TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
        m_7021_(java.util.EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = mob.m_5448_();
        // Minecraft also drops out-of-range targets and waits before losing sight.
        return target != null && target.m_6084_() && (!mustSee || mob.m_21574_().m_148306_(target));
    }

    @Override
    public void m_8041_() { mob.m_6710_(null); }

    /** How far the mob looks for targets. */
    protected double followRange() {
        var range = mob.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22277_);
        return range == null ? 16.0 : range.m_22135_();
    }
}
