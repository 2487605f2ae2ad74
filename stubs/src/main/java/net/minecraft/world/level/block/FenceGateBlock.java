// Stand-in for Minecraft's FenceGateBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** A fence gate: facing and open. */
public class FenceGateBlock extends HorizontalDirectionalBlock {
    /** OPEN. */
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty f_53341_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61446_;

    public FenceGateBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        // Vanilla also registers POWERED and IN_WALL.
        builder.m_61104_(f_54117_, f_53341_);
    }
}
