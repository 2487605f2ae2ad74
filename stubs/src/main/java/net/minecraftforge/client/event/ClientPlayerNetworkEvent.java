// Stand-in for Forge's ClientPlayerNetworkEvent: the local player joins, leaves or is respawned.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Carries the local player (null when there is none). */
public class ClientPlayerNetworkEvent extends Event {
    private final net.minecraft.client.player.LocalPlayer player;

    public ClientPlayerNetworkEvent(net.minecraft.client.player.LocalPlayer player) {
        this.player = player;
    }

    public net.minecraft.client.player.LocalPlayer getPlayer() {
        return player;
    }

    /** The client logged in to a server. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(net.minecraft.client.player.LocalPlayer player) {
            super(player);
        }
    }

    /** The client left its server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(net.minecraft.client.player.LocalPlayer player) {
            super(player);
        }
    }

    /** The local player was replaced by a new one (respawn, dimension change). */
    public static class Clone extends ClientPlayerNetworkEvent {
        private final net.minecraft.client.player.LocalPlayer oldPlayer;

        public Clone(net.minecraft.client.player.LocalPlayer oldPlayer, net.minecraft.client.player.LocalPlayer newPlayer) {
            super(newPlayer);
            this.oldPlayer = oldPlayer;
        }

        public net.minecraft.client.player.LocalPlayer getOldPlayer() {
            return oldPlayer;
        }

        public net.minecraft.client.player.LocalPlayer getNewPlayer() {
            return getPlayer();
        }
    }
}
