// Stand-in for Minecraft's IntArrayTag: holds an int array.
package net.minecraft.nbt;

import java.util.Arrays;

/** An int array value. */
public class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    public int[] getAsIntArray() { return data; }

    @Override
    public byte m_7060_() { return TAG_INT_ARRAY; }

    @Override
    public IntArrayTag m_6426_() { return new IntArrayTag(data.clone()); }

    /**
     * Gives Arrays.toString text such as [1, 2], unlike the game's SNBT form [I;1,2].
     */
    @Override
    public String m_7916_() { return Arrays.toString(data); }

    @Override
    public String toString() { return m_7916_(); }

    @Override
    public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.data, data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }
}
