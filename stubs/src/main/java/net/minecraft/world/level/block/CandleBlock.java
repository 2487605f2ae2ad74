// Stand-in for Minecraft's CandleBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** Candles, one to four. */
public class CandleBlock extends Block {
    /** CANDLES. */
    public static final net.minecraft.world.level.block.state.properties.IntegerProperty f_152790_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_155993_;

    public CandleBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        // Only CANDLES is registered here; vanilla also adds LIT and WATERLOGGED.
        builder.m_61104_(f_152790_);
    }
}
