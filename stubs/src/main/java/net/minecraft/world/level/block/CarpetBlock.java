// Stand-in for Minecraft's CarpetBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** A carpet. */
public class CarpetBlock extends Block {
    public CarpetBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) { super(properties); }
}
