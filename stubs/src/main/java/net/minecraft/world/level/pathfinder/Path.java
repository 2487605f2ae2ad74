// Stand-in for Minecraft's Path: only the members this mod calls.
package net.minecraft.world.level.pathfinder;

/** A path found for a mob: its target block. */
public class Path {
    private final net.minecraft.core.BlockPos target;

    public Path(net.minecraft.core.BlockPos target) { this.target = target; }

}
