// Stand-in for Forge's IEntityAdditionalSpawnData: extra data sent with an entity's spawn.
package net.minecraftforge.entity;

/** Writes the extra spawn data on the server and reads it on the client, in the same order. */
public interface IEntityAdditionalSpawnData {
    void writeSpawnData(net.minecraft.network.FriendlyByteBuf buffer);

    void readSpawnData(net.minecraft.network.FriendlyByteBuf additionalData);
}
