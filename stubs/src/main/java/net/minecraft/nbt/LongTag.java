// Stand-in for Minecraft's LongTag: holds one long.
package net.minecraft.nbt;

/** A long value. */
public class LongTag extends NumericTag {
    private final long data;

    public LongTag(long data) {
        this.data = data;
    }

    public static LongTag valueOf(long data) { return new LongTag(data); }

    public long get() { return data; }

    @Override
    public Number value() { return data; }

    @Override
    public byte m_7060_() { return 4; }

    @Override
    public LongTag m_6426_() { return this; }
}
