// Stand-in for Minecraft's LanternBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** A lantern, standing or hanging. */
public class LanternBlock extends Block {
    /** HANGING. */
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty f_153459_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61435_;

    public LanternBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        // Vanilla also registers WATERLOGGED.
        builder.m_61104_(f_153459_);
    }
}
