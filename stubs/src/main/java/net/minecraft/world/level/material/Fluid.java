// Stand-in for Minecraft's Fluid: only the members this mod calls.
package net.minecraft.world.level.material;

/** A fluid type. */
public class Fluid {
    private final FluidState defaultState;

    public Fluid() {
        this.defaultState = new FluidState(this);
    }

    /** defaultFluidState. */
    public final FluidState m_76145_() { return defaultState; }

}
