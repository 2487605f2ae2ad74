// Stand-in for Minecraft's LiquidBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** A fluid's block. */
public class LiquidBlock extends Block {
    public LiquidBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) { super(properties); }

    private net.minecraft.world.level.material.Fluid fluid = net.minecraft.world.level.material.Fluids.f_76191_;

    /** A liquid block of the given fluid. */
    public LiquidBlock(net.minecraft.world.level.material.Fluid fluid,
            net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    /** getFluidState: the fluid's source state. */
    @Override
    public net.minecraft.world.level.material.FluidState m_5888_(net.minecraft.world.level.block.state.BlockState state) {
        // This ignores the state's LEVEL and always gives the source, unlike vanilla.
        return fluid.m_76145_();
    }
}
