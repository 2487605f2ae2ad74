// Stand-in for Minecraft's PacketListener: the receiver side of packets.
package net.minecraft.network;

/** Something that handles packets. */
public interface PacketListener {
}
