// Stand-in for Minecraft's InteractionHand: only the members this mod calls.
package net.minecraft.world;

/** The hand a player uses. */
public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
