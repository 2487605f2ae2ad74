// Stand-in for Create's KineticBlock: only the members this mod calls.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.world.level.block.Block;

/** The base of Create's rotating blocks. */
public abstract class KineticBlock extends Block implements IRotate {
    public KineticBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) {
        super(properties);
    }
}
