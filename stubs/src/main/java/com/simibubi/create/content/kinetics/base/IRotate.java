// Stand-in for Create's IRotate: only the members this mod calls.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** A block that takes part in rotation: its axis and the faces a shaft may attach to. */
public interface IRotate {
    /** Whether a shaft attaches on that face. */
    boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face);

    /** The axis the block turns about. */
    Direction.Axis getRotationAxis(BlockState state);
}
