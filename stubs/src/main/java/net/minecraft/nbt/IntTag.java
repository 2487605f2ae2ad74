// Stand-in for Minecraft's IntTag: holds one int.
package net.minecraft.nbt;

/** A int value. */
public class IntTag extends NumericTag {
    private final int data;

    public IntTag(int data) {
        this.data = data;
    }

    public static IntTag valueOf(int data) { return new IntTag(data); }

    public int get() { return data; }

    @Override
    public Number value() { return data; }

    @Override
    public byte m_7060_() { return 3; }

    @Override
    public IntTag m_6426_() { return this; }
}
