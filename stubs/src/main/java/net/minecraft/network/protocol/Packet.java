// Stand-in for Minecraft's Packet: packets are plain holders here.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A packet for a listener type. */
public interface Packet<T extends PacketListener> {
}
