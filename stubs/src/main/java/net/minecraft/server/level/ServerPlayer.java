// Stand-in for Minecraft's ServerPlayer: only the members this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

/**
 * A player on the server: its server, its level, its connection when one is attached, and the
 * messages it was sent (kept in {@link #messages} so a host can print them).
 */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    /** The server the player is on. */
    public final net.minecraft.server.MinecraftServer f_8924_;
    /** The player's connection; null while no connection is attached. */
    public net.minecraft.server.network.ServerGamePacketListenerImpl f_8906_;
    /** Every message sent to this player, in order. */
    public final List<net.minecraft.network.chat.Component> messages = new ArrayList<>();

    /** Creates a player in {@code level} at the origin. */
    public ServerPlayer(net.minecraft.server.MinecraftServer server, ServerLevel level,
                        com.mojang.authlib.GameProfile profile) {
        // Starts at the origin facing 0; Minecraft places a new player at the level's shared
        // spawn.
        super(level, net.minecraft.core.BlockPos.f_121853_, 0.0f, profile);
        this.f_8924_ = server;
    }

    /** Creates a player named {@code name} (with a fresh id) in {@code level} at the origin. */
    public ServerPlayer(ServerLevel level, String name) {
        this(level == null ? null : level.m_7654_(), level,
                new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), name));
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    public boolean isCreative() { return m_7500_(); }

    @Override
    public void m_213846_(net.minecraft.network.chat.Component message) { messages.add(message); }

    /** Marks the player as active now; nothing tracks idleness here. */
    public void m_9243_() { }
}
