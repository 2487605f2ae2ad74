// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

/** Wanders on land; this stand-in has no path finder, so it never starts. */
public class WaterAvoidingRandomStrollGoal extends Goal {
    public WaterAvoidingRandomStrollGoal(net.minecraft.world.entity.PathfinderMob mob, double speed) {
        m_7021_(java.util.EnumSet.of(Flag.MOVE));
    }

    /** This stand-in goal never starts on its own. */
    @Override
    public boolean m_8036_() { return false; }
}
