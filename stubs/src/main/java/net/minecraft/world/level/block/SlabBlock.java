// Stand-in for Minecraft's SlabBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** A slab. */
public class SlabBlock extends Block {
    /** TYPE. */
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.world.level.block.state.properties.SlabType> f_56353_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61397_;

    public SlabBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        // Registers only TYPE, unlike Minecraft's slab, which also carries WATERLOGGED.
        builder.m_61104_(f_56353_);
    }
}
