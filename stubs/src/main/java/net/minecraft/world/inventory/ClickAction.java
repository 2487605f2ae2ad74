// Stand-in for Minecraft's ClickAction: only the members this mod calls.
package net.minecraft.world.inventory;

/** Which mouse button made a click. */
public enum ClickAction {
    PRIMARY,
    SECONDARY
}
