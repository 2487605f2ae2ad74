// Stand-in for Minecraft's BellBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** A bell: facing and attachment. */
public class BellBlock extends Block {
    /** FACING. */
    public static final net.minecraft.world.level.block.state.properties.DirectionProperty f_49679_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61374_;
    /** ATTACHMENT. */
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.world.level.block.state.properties.BellAttachType> f_49680_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61392_;

    public BellBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        // This stub defines only the facing and attachment properties, while Minecraft's BellBlock
        // also has a powered property, so its states and default state differ from the real
        // bell's.
        builder.m_61104_(f_49679_, f_49680_);
    }
}
