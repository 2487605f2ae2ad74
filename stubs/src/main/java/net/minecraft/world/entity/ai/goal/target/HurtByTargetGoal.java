// Stand-in for Minecraft's HurtByTargetGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal.target;

/** Targets whatever last hurt the mob; this stand-in keeps no attacker, so it never starts. */
public class HurtByTargetGoal extends TargetGoal {
    public HurtByTargetGoal(net.minecraft.world.entity.PathfinderMob mob, Class<?>... ignoreDamageFrom) {
        super(mob, true);
    }

    @Override
    public boolean m_8036_() { return false; }
}
