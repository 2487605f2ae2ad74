// Stand-in for Minecraft's ItemLike: only the members this mod calls.
package net.minecraft.world.level;

/** Anything that stands for an item. */
public interface ItemLike {
    /** asItem. */
    net.minecraft.world.item.Item m_5456_();
}
