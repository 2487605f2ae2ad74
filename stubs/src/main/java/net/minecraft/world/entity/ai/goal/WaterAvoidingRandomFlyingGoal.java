// Stand-in for Minecraft's WaterAvoidingRandomFlyingGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

/** Wanders in the air; this stand-in has no path finder, so it never starts. */
public class WaterAvoidingRandomFlyingGoal extends Goal {
    public WaterAvoidingRandomFlyingGoal(net.minecraft.world.entity.PathfinderMob mob, double speed) {
        m_7021_(java.util.EnumSet.of(Flag.MOVE));
    }

    /** This stand-in goal never starts on its own. */
    @Override
    public boolean m_8036_() { return false; }
}
