// Stand-in for Minecraft's RenderShape: only the members this mod calls.
package net.minecraft.world.level.block;

/** How a block is drawn. */
public enum RenderShape {
    INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL
}
