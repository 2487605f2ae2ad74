// Stand-in for Minecraft's LongArrayTag: only the members this mod calls.
package net.minecraft.nbt;

import java.util.Arrays;

/** A long array value. */
public class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    public long[] getAsLongArray() { return data; }

    @Override
    public byte m_7060_() { return TAG_LONG_ARRAY; }

    @Override
    public LongArrayTag m_6426_() { return new LongArrayTag(data.clone()); }

    /**
     * Gives Arrays.toString text such as [1, 2], unlike the game's SNBT form [L;1L,2L].
     */
    @Override
    public String m_7916_() { return Arrays.toString(data); }

    @Override
    public String toString() { return m_7916_(); }

    @Override
    public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.data, data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }
}
