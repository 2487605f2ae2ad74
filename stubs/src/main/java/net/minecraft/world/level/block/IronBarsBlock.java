// Stand-in for Minecraft's IronBarsBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** Iron bars and panes. */
public class IronBarsBlock extends CrossCollisionBlock {
    public IronBarsBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) { super(properties); }
}
