// Stand-in for Minecraft's Container: only the members this mod calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** A fixed number of item slots. */
public interface Container {
    /** getContainerSize. */
    int m_6643_();

    /** isEmpty. */
    boolean m_7983_();

    /** getItem. */
    ItemStack m_8020_(int slot);

    /** removeItem: splits off up to amount items. */
    ItemStack m_7407_(int slot, int amount);

    /** removeItemNoUpdate: takes the whole slot. */
    ItemStack m_8016_(int slot);

    /** setItem. */
    void m_6836_(int slot, ItemStack stack);

    /** setChanged. */
    void m_6596_();

    /** stillValid. */
    boolean m_6542_(net.minecraft.world.entity.player.Player player);

    /** clearContent. */
    void m_6211_();

    /** getMaxStackSize. */
    default int m_6893_() { return 64; }

    /** canPlaceItem. */
    default boolean m_7013_(int slot, ItemStack stack) { return true; }

    /** startOpen. */
    default void m_5856_(net.minecraft.world.entity.player.Player player) {}

    /** stopOpen. */
    default void m_5785_(net.minecraft.world.entity.player.Player player) {}
}
