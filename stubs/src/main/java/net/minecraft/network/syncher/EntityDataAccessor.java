// Stand-in for Minecraft's EntityDataAccessor: the id and kind of one synced value.
package net.minecraft.network.syncher;

/** Names one synced value of an entity class. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
