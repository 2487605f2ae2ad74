// Stand-in for Minecraft's DifficultyInstance: only the members this mod calls.
package net.minecraft.world;

/** The difficulty in effect at a place and time. */
public class DifficultyInstance {
    private final Difficulty base;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        // The other arguments are ignored here.
        this.base = base;
    }

    /** getDifficulty. */
    public Difficulty m_19048_() { return base; }
}
