// Stand-in for Forge's IContainerFactory: builds a client menu from the server's extra data.
package net.minecraftforge.network;

/** A MenuType factory that reads the extra data written by NetworkHooks.openScreen. */
@FunctionalInterface
public interface IContainerFactory<T extends net.minecraft.world.inventory.AbstractContainerMenu>
        extends net.minecraft.world.inventory.MenuType.MenuSupplier<T> {
    @Override
    T create(int windowId, net.minecraft.world.entity.player.Inventory inv, net.minecraft.network.FriendlyByteBuf data);

    /** Without extra data. */
    @Override
    default T m_39994_(int windowId, net.minecraft.world.entity.player.Inventory inv) {
        return create(windowId, inv, null);
    }
}
