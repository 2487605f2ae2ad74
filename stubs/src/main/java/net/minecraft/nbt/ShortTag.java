// Stand-in for Minecraft's ShortTag: holds one short.
package net.minecraft.nbt;

/** A short value. */
public class ShortTag extends NumericTag {
    private final short data;

    public ShortTag(short data) {
        this.data = data;
    }

    public static ShortTag valueOf(short data) { return new ShortTag(data); }

    public short get() { return data; }

    @Override
    public Number value() { return data; }

    @Override
    public byte m_7060_() { return 2; }

    @Override
    public ShortTag m_6426_() { return this; }
}
