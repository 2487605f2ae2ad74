// Stand-in for Minecraft's RotatedPillarBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** A pillar along an axis (logs). */
public class RotatedPillarBlock extends Block {
    /** AXIS. */
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.core.Direction.Axis> f_55923_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61365_;

    /** A pillar standing upright by default. */
    public RotatedPillarBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_55923_, net.minecraft.core.Direction.Axis.Y));
    }

    @Override
    protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        builder.m_61104_(f_55923_);
    }
}
