// Stand-in for Minecraft's FloatTag: holds one float.
package net.minecraft.nbt;

/** A float value. */
public class FloatTag extends NumericTag {
    private final float data;

    public FloatTag(float data) {
        this.data = data;
    }

    public static FloatTag valueOf(float data) { return new FloatTag(data); }

    public float get() { return data; }

    @Override
    public Number value() { return data; }

    @Override
    public byte m_7060_() { return 5; }

    @Override
    public FloatTag m_6426_() { return this; }
}
