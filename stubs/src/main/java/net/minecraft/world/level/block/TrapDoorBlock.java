// Stand-in for Minecraft's TrapDoorBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** A trapdoor: facing, half and open. */
public class TrapDoorBlock extends HorizontalDirectionalBlock {
    /** OPEN. */
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty f_57514_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61446_;
    /** HALF. */
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.world.level.block.state.properties.Half> f_57515_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61402_;

    public TrapDoorBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        // Declares only facing, open and half here, unlike the game's trapdoor, which also
        // declares powered and waterlogged.
        builder.m_61104_(f_54117_, f_57514_, f_57515_);
    }
}
