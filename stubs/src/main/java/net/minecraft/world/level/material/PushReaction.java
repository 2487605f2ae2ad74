// Stand-in for Minecraft's PushReaction: only the members this mod calls.
package net.minecraft.world.level.material;

/** How a block reacts to pistons. */
public enum PushReaction {
    NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY
}
