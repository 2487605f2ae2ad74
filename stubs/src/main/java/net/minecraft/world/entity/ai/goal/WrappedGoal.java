// Stand-in for Minecraft's WrappedGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

/** A goal with its priority and whether it runs. */
public class WrappedGoal {
    private final int priority;
    private final Goal goal;
    private boolean running;

    /**
     * No equals by goal here, unlike Minecraft; duplicates stay.
     */
    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public Goal m_26015_() { return goal; }

    public int priority() { return priority; }

    public boolean isRunning() { return running; }

    void setRunning(boolean running) { this.running = running; }
}
