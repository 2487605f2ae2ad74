// Stand-in for Minecraft's BedBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** A bed: facing and part. */
public class BedBlock extends HorizontalDirectionalBlock {
    /** PART. */
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.world.level.block.state.properties.BedPart> f_49440_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61391_;

    public BedBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        // Lacks Minecraft's OCCUPIED property.
        builder.m_61104_(f_54117_, f_49440_);
    }
}
