// Stand-in for Minecraft's ContainerSynchronizer: only the members this mod calls.
package net.minecraft.world.inventory;

/**
 * Receives a server menu's changes (set on the menu by whoever opened it) so a client copy of
 * the menu can follow.
 */
public interface ContainerSynchronizer {
    /** sendSlotChange. */
    void m_142074_(AbstractContainerMenu menu, int slot, net.minecraft.world.item.ItemStack stack);

    /** sendCarriedChange. */
    void m_142529_(AbstractContainerMenu menu, net.minecraft.world.item.ItemStack stack);

    /** sendDataChange. */
    void m_142145_(AbstractContainerMenu menu, int id, int value);
}
