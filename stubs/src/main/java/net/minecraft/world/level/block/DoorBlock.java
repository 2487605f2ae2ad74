// Stand-in for Minecraft's DoorBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** A door: facing, half and open. */
public class DoorBlock extends Block {
    /** FACING. */
    public static final net.minecraft.world.level.block.state.properties.DirectionProperty f_52726_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61374_;
    /** OPEN. */
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty f_52727_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61446_;
    /** HALF. */
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.world.level.block.state.properties.DoubleBlockHalf> f_52730_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61401_;

    public DoorBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        // Registers only facing, open and half, unlike Minecraft's door, which also has HINGE and
        // POWERED.
        builder.m_61104_(f_52726_, f_52727_, f_52730_);
    }
}
