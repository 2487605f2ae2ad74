// Stand-in for Minecraft's StairBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** A stair: facing and half. */
public class StairBlock extends Block {
    /** FACING. */
    public static final net.minecraft.world.level.block.state.properties.DirectionProperty f_56841_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61374_;
    /** HALF. */
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.world.level.block.state.properties.Half> f_56842_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61402_;

    public StairBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        // Declares only facing and half here, unlike the game's stairs, which also declare shape
        // and waterlogged.
        builder.m_61104_(f_56841_, f_56842_);
    }
}
