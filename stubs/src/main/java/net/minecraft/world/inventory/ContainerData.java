// Stand-in for Minecraft's ContainerData: only the members this mod calls.
package net.minecraft.world.inventory;

/** A fixed number of int values synced with a menu. */
public interface ContainerData {
    /** get. */
    int m_6413_(int index);

    /** set. */
    void m_8050_(int index, int value);

    /** getCount. */
    int m_6499_();
}
