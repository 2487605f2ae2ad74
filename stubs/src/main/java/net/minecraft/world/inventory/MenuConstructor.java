// Stand-in for Minecraft's MenuConstructor: only the members this mod calls.
package net.minecraft.world.inventory;

/** Builds a menu for a player. */
@FunctionalInterface
public interface MenuConstructor {
    /** createMenu. */
    AbstractContainerMenu m_39953_(int containerId, net.minecraft.world.entity.player.Inventory inventory,
            net.minecraft.world.entity.player.Player player);
}
