// Stand-in for Minecraft's DoubleTag: holds one double.
package net.minecraft.nbt;

/** A double value. */
public class DoubleTag extends NumericTag {
    private final double data;

    public DoubleTag(double data) {
        this.data = data;
    }

    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }

    public double get() { return data; }

    @Override
    public Number value() { return data; }

    @Override
    public byte m_7060_() { return 6; }

    @Override
    public DoubleTag m_6426_() { return this; }
}
