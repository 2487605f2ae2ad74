// Stand-in for Minecraft's FluidState: only the members this mod calls.
package net.minecraft.world.level.material;

/** The fluid in a block: its type; empty for most blocks. */
public class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) { this.fluid = fluid; }

    /** getType. */
    public Fluid m_76152_() { return fluid; }

    /** isEmpty. */
    public boolean m_76178_() { return fluid == Fluids.f_76191_; }

    /** createLegacyBlock: the fluid's block, or air. */
    public net.minecraft.world.level.block.state.BlockState m_76188_() {
        if (fluid == Fluids.f_76193_) return net.minecraft.world.level.block.Blocks.f_49990_.m_49966_();
        if (fluid == Fluids.f_76195_) return net.minecraft.world.level.block.Blocks.f_49991_.m_49966_();
        return net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
    }
}
