// Stand-in for Minecraft's MenuProvider: only the members this mod calls.
package net.minecraft.world;

/** Names a menu and builds it for a player. */
public interface MenuProvider {
    /** getDisplayName. */
    net.minecraft.network.chat.Component m_5446_();

    /** createMenu. */
    net.minecraft.world.inventory.AbstractContainerMenu m_7208_(int containerId,
            net.minecraft.world.entity.player.Inventory inventory,
            net.minecraft.world.entity.player.Player player);
}
