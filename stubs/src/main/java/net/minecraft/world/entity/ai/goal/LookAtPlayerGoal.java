// Stand-in for Minecraft's LookAtPlayerGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

/** Looks at a nearby entity of a class; no start here. */
public class LookAtPlayerGoal extends Goal {
    public LookAtPlayerGoal(net.minecraft.world.entity.Mob mob, Class<? extends net.minecraft.world.entity.LivingEntity> lookAt, float distance) {
        m_7021_(java.util.EnumSet.of(Flag.LOOK));
    }

    /** This stand-in goal never starts on its own. */
    @Override
    public boolean m_8036_() { return false; }
}
