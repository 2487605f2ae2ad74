// Stand-in for Minecraft's FenceBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** A fence. */
public class FenceBlock extends CrossCollisionBlock {
    public FenceBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) { super(properties); }
}
