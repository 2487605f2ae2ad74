// Stand-in for Minecraft's StringTag: only the members this mod calls.
package net.minecraft.nbt;

/** A string value. */
public class StringTag implements Tag {
    private final String data;

    public StringTag(String data) {
        // A null string becomes "" here, whereas the game's constructor throws
        // NullPointerException.
        this.data = data == null ? "" : data;
    }

    /** valueOf. */
    public static StringTag m_129297_(String data) { return new StringTag(data); }

    @Override
    public byte m_7060_() { return TAG_STRING; }

    @Override
    public StringTag m_6426_() { return this; }

    @Override
    public String m_7916_() { return data; }

    @Override
    public String toString() { return '"' + data.replace("\"", "\\\"") + '"'; }

    @Override
    public boolean equals(Object o) { return o instanceof StringTag s && s.data.equals(data); }

    @Override
    public int hashCode() { return data.hashCode(); }
}
