// Stand-in for Minecraft's RandomLookAroundGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

/** Looks around idly; no start here. */
public class RandomLookAroundGoal extends Goal {
    public RandomLookAroundGoal(net.minecraft.world.entity.Mob mob) {
        m_7021_(java.util.EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /** This stand-in goal never starts on its own. */
    @Override
    public boolean m_8036_() { return false; }
}
