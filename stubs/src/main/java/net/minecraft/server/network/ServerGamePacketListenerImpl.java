// Stand-in for Minecraft's ServerGamePacketListenerImpl: only the members this mod calls.
package net.minecraft.server.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A player's game connection on the server: packets sent to it are kept in order. */
public class ServerGamePacketListenerImpl {
    /** player. */
    public final net.minecraft.server.level.ServerPlayer f_9743_;
    /** Every packet sent, in order. */
    public final List<net.minecraft.network.protocol.Packet<?>> sent = new CopyOnWriteArrayList<>();

    public ServerGamePacketListenerImpl(net.minecraft.server.MinecraftServer server, net.minecraft.network.Connection connection,
            net.minecraft.server.level.ServerPlayer player) {
        // Leaves the player's f_8906_ unset; Minecraft's constructor sets it to this listener.
        this.f_9743_ = player;
    }

    /** send. */
    public void m_9829_(net.minecraft.network.protocol.Packet<?> packet) { sent.add(packet); }

    /** teleport: moves the player to the position and rotation. */
    public void m_9774_(double x, double y, double z, float yaw, float pitch) { f_9743_.m_7678_(x, y, z, yaw, pitch); }
}
