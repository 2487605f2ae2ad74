// Stand-in for Minecraft's HorizontalDirectionalBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** A block facing a horizontal direction. */
public abstract class HorizontalDirectionalBlock extends Block {
    /** FACING: the horizontal facing. */
    public static final net.minecraft.world.level.block.state.properties.DirectionProperty f_54117_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61374_;

    public HorizontalDirectionalBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) { super(properties); }

}
