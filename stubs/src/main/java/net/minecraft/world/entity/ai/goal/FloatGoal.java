// Stand-in for Minecraft's FloatGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

/** Keeps a mob afloat in water; no water here, so it never starts. */
public class FloatGoal extends Goal {
    public FloatGoal(net.minecraft.world.entity.Mob mob) {
        // Minecraft also turns on the navigation's float switch here.
        m_7021_(java.util.EnumSet.of(Flag.JUMP));
    }

    /** This stand-in goal never starts on its own. */
    @Override
    public boolean m_8036_() { return false; }
}
