// Stand-in for Forge's IForgeMenuType: makes a MenuType whose client menu reads extra data.
package net.minecraftforge.common.extensions;

import net.minecraftforge.network.IContainerFactory;

/** create(factory) answers a MenuType built on the factory. */
public interface IForgeMenuType<T> {
    static <T extends net.minecraft.world.inventory.AbstractContainerMenu> net.minecraft.world.inventory.MenuType<T> create(
            IContainerFactory<T> factory) {
        return new net.minecraft.world.inventory.MenuType<>(factory);
    }

    T create(int windowId, net.minecraft.world.entity.player.Inventory playerInv, net.minecraft.network.FriendlyByteBuf extraData);
}
