// Stand-in for Minecraft's PlayerList: only the members this mod calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** The players on a server: those in its levels. */
public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** getServer. */
    public MinecraftServer m_7873_() { return server; }

    /** getPlayers. */
    public List<ServerPlayer> m_11314_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerLevel l : server.m_129785_()) out.addAll(l.m_6907_());
        return out;
    }

    /** getPlayer by UUID, or null. */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : m_11314_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** getPlayerCount. */
    public int m_11309_() { return m_11314_().size(); }

    /** broadcastSystemMessage: each player gets the message. */
    public void m_240416_(net.minecraft.network.chat.Component message, boolean overlay) {
        // overlay is ignored here; Minecraft shows such messages above the hotbar.
        for (ServerPlayer p : m_11314_()) p.m_213846_(message);
    }
}
