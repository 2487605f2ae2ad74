// Stand-in for Minecraft's UseAnim: only the members this mod calls.
package net.minecraft.world.item;

/** The animation shown while an item is used. */
public enum UseAnim {
    NONE,
    EAT,
    DRINK,
    BLOCK,
    BOW,
    SPEAR,
    CROSSBOW,
    SPYGLASS,
    TOOT_HORN,
    BRUSH
}
