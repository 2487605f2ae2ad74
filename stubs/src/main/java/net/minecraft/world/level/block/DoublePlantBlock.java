// Stand-in for Minecraft's DoublePlantBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** A two-high plant. */
public class DoublePlantBlock extends Block {
    /** HALF. */
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.world.level.block.state.properties.DoubleBlockHalf> f_52858_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61401_;

    public DoublePlantBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        builder.m_61104_(f_52858_);
    }
}
