// Stand-in for Minecraft's ClientGamePacketListener: the client's packet handler type.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** Handles packets sent to the client during play. */
public interface ClientGamePacketListener extends PacketListener {
}
