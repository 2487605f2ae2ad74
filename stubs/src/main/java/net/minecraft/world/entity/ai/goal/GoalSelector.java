// Stand-in for Minecraft's GoalSelector: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** A mob's goals by priority; each tick stops goals that may not go on and starts those that may. */
public class GoalSelector {
    private final Set<WrappedGoal> goals = new LinkedHashSet<>();

    public GoalSelector() { }

    public void m_25352_(int priority, Goal goal) { goals.add(new WrappedGoal(priority, goal)); }

    public Set<WrappedGoal> m_148105_() { return goals; }

    /** One tick: stop, start, then tick the running goals (lower priority number first). */
    public void tick() {
        List<WrappedGoal> ordered = goals.stream().sorted(Comparator.comparingInt(WrappedGoal::priority)).toList();
        for (WrappedGoal w : ordered) {
            if (w.isRunning() && !w.m_26015_().m_8045_()) {
                w.setRunning(false);
                w.m_26015_().m_8041_();
            }
        }
        // Flags are not checked here; in Minecraft only one running goal holds each flag.
        for (WrappedGoal w : ordered) {
            if (!w.isRunning() && w.m_26015_().m_8036_()) {
                w.setRunning(true);
                w.m_26015_().m_8056_();
            }
        }
        for (WrappedGoal w : ordered) if (w.isRunning()) w.m_26015_().m_8037_();
    }
}
