// Stand-in for Forge's INBTSerializable: an object saved to and loaded from a tag.
package net.minecraftforge.common.util;

/** serializeNBT writes the state; deserializeNBT reads it back. */
public interface INBTSerializable<T extends net.minecraft.nbt.Tag> {
    T serializeNBT();

    void deserializeNBT(T nbt);
}
