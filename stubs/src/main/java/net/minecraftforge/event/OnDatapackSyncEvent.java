// Stand-in for Forge's OnDatapackSyncEvent: data packs are sent to one player or to all.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

/** getPlayer() is null when the packs go to every player (after a reload). */
public class OnDatapackSyncEvent extends Event {
    private final net.minecraft.server.players.PlayerList playerList;
    private final net.minecraft.server.level.ServerPlayer player;

    public OnDatapackSyncEvent(net.minecraft.server.players.PlayerList playerList, net.minecraft.server.level.ServerPlayer player) {
        this.playerList = playerList;
        this.player = player;
    }

    public net.minecraft.server.players.PlayerList getPlayerList() {
        return playerList;
    }

    public net.minecraft.server.level.ServerPlayer getPlayer() {
        return player;
    }
}
