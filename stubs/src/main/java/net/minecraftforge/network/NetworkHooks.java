// Stand-in for Forge's NetworkHooks: opening menus with extra data, and entity spawn packets.
package net.minecraftforge.network;

import java.util.function.Consumer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * openScreen builds the server menu from the provider, makes it the player's open menu, writes the
 * extra data, and hands an {@link OpenScreen} to {@link #clientScreen} when a host program has
 * attached a client (and {@link net.minecraftforge.network.simple.SimpleChannel#clientReceiver}
 * accepts the player); the client menu is then built with {@link OpenScreen#createMenu}.
 */
public class NetworkHooks {
    /** The attached client's screen opener; null when no client is attached. Set by a host program. */
    public static Consumer<OpenScreen> clientScreen = null;

    private static int containerCounter;

    /** One opened menu as the client receives it: window id, menu type, title and the extra data. */
    public record OpenScreen(int windowId, net.minecraft.world.inventory.MenuType<?> type,
            net.minecraft.network.chat.Component title, FriendlyByteBuf extraData, ServerPlayer player) {
        /** Builds the client menu through the menu type's factory, reading the extra data. */
        public net.minecraft.world.inventory.AbstractContainerMenu createMenu(net.minecraft.world.entity.player.Inventory inventory) {
            return type.create(windowId, inventory, extraData);
        }
    }

    public static void openScreen(ServerPlayer player, net.minecraft.world.MenuProvider containerSupplier) {
        openScreen(player, containerSupplier, buf -> { });
    }

    public static void openScreen(ServerPlayer player, net.minecraft.world.MenuProvider containerSupplier, net.minecraft.core.BlockPos pos) {
        openScreen(player, containerSupplier, buf -> buf.m_130064_(pos));
    }

    public static void openScreen(ServerPlayer player, net.minecraft.world.MenuProvider containerSupplier,
            Consumer<FriendlyByteBuf> extraDataWriter) {
        int windowId = nextContainerId();
        FriendlyByteBuf extraData = new FriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
        extraDataWriter.accept(extraData);
        net.minecraft.world.inventory.AbstractContainerMenu menu = containerSupplier.m_7208_(windowId, player.m_150109_(), player);
        if (menu == null) return;
        // The menu open before is not closed first, as Forge does.
        player.f_36096_ = menu;
        Consumer<OpenScreen> client = clientScreen;
        if (client != null && net.minecraftforge.network.simple.SimpleChannel.clientReceiver.test(player)) {
            client.accept(new OpenScreen(windowId, menu.m_6772_(), containerSupplier.m_5446_(), extraData, player));
        }
    }

    private static synchronized int nextContainerId() {
        // One counter for every player, not Minecraft's per-player one; it runs 1 to 100, then
        // back to 1.
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    /** No spawn packet is built here (server and client share the entity): answers null. */
    public static net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getEntitySpawningPacket(
            net.minecraft.world.entity.Entity entity) {
        return null;
    }
}
