// Stand-in for Minecraft's Goal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/** Something a mob can do: when it may start, keep going, its start, tick and stop. */
public abstract class Goal {
    /** What a goal takes control of. */
    public enum Flag { MOVE, LOOK, JUMP, TARGET }

    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean m_8036_();

    public boolean m_8045_() { return m_8036_(); }

    public boolean m_183429_() { return false; }

    public void m_8056_() { }

    public void m_8041_() { }

    public void m_8037_() { }

    public void m_7021_(EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    /** Ticks scaled for goals that are not ticked every game tick (half, rounded up). */
    protected int m_183277_(int ticks) { return m_183429_() ? ticks : (ticks + 1) / 2; }
}
