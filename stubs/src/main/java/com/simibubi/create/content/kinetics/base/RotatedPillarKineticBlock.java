// Stand-in for Create's RotatedPillarKineticBlock: only the members this mod calls.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** A kinetic block with an axis state property, turning about that axis; default axis Y. */
public abstract class RotatedPillarKineticBlock extends KineticBlock {
    public static final EnumProperty<Direction.Axis> AXIS = EnumProperty.m_61587_("axis", Direction.Axis.class);

    public RotatedPillarKineticBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(AXIS, Direction.Axis.Y));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(AXIS);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.m_61143_(AXIS);
    }

    /** Shafts attach on the two faces along the axis. */
    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        return face.m_122434_() == getRotationAxis(state);
    }
}
