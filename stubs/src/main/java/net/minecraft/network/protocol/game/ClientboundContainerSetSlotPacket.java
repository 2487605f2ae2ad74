// Stand-in for Minecraft's ClientboundContainerSetSlotPacket: a plain holder.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/** Sets one slot of a container on the client (window -2: the player's inventory). */
public class ClientboundContainerSetSlotPacket implements Packet<ClientGamePacketListener> {
    private final int containerId;
    private final int stateId;
    private final int slot;
    private final ItemStack item;

    public ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack item) {
        this.containerId = containerId;
        this.stateId = stateId;
        this.slot = slot;
        // Keeps the stack itself. The game stores a copy.
        this.item = item;
    }

    public int getContainerId() { return containerId; }
    public int getStateId() { return stateId; }
    public int getSlot() { return slot; }
    public ItemStack getItem() { return item; }
}
