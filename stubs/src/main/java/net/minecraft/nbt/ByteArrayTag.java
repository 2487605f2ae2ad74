// Stand-in for Minecraft's ByteArrayTag: holds a byte array.
package net.minecraft.nbt;

import java.util.Arrays;

/** A byte array value. */
public class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    public byte[] getAsByteArray() { return data; }

    @Override
    public byte m_7060_() { return TAG_BYTE_ARRAY; }

    @Override
    public ByteArrayTag m_6426_() { return new ByteArrayTag(data.clone()); }

    /**
     * Gives Arrays.toString text such as [1, 2], unlike the game's SNBT form [B;1B,2B].
     */
    @Override
    public String m_7916_() { return Arrays.toString(data); }

    @Override
    public String toString() { return m_7916_(); }

    @Override
    public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(t.data, data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }
}
