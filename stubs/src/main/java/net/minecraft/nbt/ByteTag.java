// Stand-in for Minecraft's ByteTag: holds one byte.
package net.minecraft.nbt;

/** A byte value. */
public class ByteTag extends NumericTag {
    private final byte data;

    public ByteTag(byte data) {
        this.data = data;
    }

    public static ByteTag valueOf(byte data) { return new ByteTag(data); }

    public byte get() { return data; }

    @Override
    public Number value() { return data; }

    @Override
    public byte m_7060_() { return 1; }

    @Override
    public ByteTag m_6426_() { return this; }
}
