// Stand-in for Create's ArmInteractionPointType: only the members this mod calls.
package com.simibubi.create.content.kinetics.mechanicalArm;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of block a mechanical arm can take from or put into; registered in Create's registry. */
public abstract class ArmInteractionPointType {
    public ArmInteractionPointType() {}

    /** Whether a point of this type can be made at that block. */
    public abstract boolean canCreatePoint(Level level, BlockPos pos, BlockState state);

    /** Makes the point; null when none can be made. */
    public abstract ArmInteractionPoint createPoint(Level level, BlockPos pos, BlockState state);
}
