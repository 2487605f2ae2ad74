// Stand-in for Minecraft's ChestBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** A chest: its facing. */
public class ChestBlock extends Block {
    /** FACING. */
    public static final net.minecraft.world.level.block.state.properties.DirectionProperty f_51478_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61374_;

    public ChestBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        // Only FACING is registered here; vanilla also adds TYPE and WATERLOGGED.
        builder.m_61104_(f_51478_);
    }
}
