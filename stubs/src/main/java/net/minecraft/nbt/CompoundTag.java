// Stand-in for Minecraft's CompoundTag: only the members this mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Named tags; missing keys read as 0, "", false or an empty tag. */
public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order, both in memory and in written bytes; the game uses a HashMap,
     * with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    private Number number(String key) {
        Tag t = tags.get(key);
        return t instanceof NumericTag n ? n.value() : 0;
    }

    // ── put ──
    /** put: stores the tag; returns the one it replaced. */
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }
    /** putByte. */
    public void m_128344_(String key, byte v) { tags.put(key, new ByteTag(v)); }
    /** putShort. */
    public void m_128376_(String key, short v) { tags.put(key, new ShortTag(v)); }
    /** putInt. */
    public void m_128405_(String key, int v) { tags.put(key, new IntTag(v)); }
    /** putLong. */
    public void m_128356_(String key, long v) { tags.put(key, new LongTag(v)); }
    /** putFloat. */
    public void m_128350_(String key, float v) { tags.put(key, new FloatTag(v)); }
    /** putDouble. */
    public void m_128347_(String key, double v) { tags.put(key, new DoubleTag(v)); }
    /** putString. */
    public void m_128359_(String key, String v) { tags.put(key, new StringTag(v)); }
    /** putString, mapped name. */
    public void putString(String key, String v) { m_128359_(key, v); }
    /** putBoolean (as a byte 0/1). */
    public void m_128379_(String key, boolean v) { tags.put(key, new ByteTag((byte) (v ? 1 : 0))); }
    /** putByteArray. */
    public void m_128382_(String key, byte[] v) { tags.put(key, new ByteArrayTag(v)); }
    /** putIntArray. */
    public void m_128385_(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }
    /** putLongArray. */
    public void m_128388_(String key, long[] v) { tags.put(key, new LongArrayTag(v)); }
    /** putUUID (as four ints). */
    public void m_128362_(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    // ── get ──
    /** get: the tag, or null. */
    public Tag m_128423_(String key) { return tags.get(key); }
    /** getByte. */
    public byte m_128445_(String key) { return number(key).byteValue(); }
    /** getShort. */
    public short m_128448_(String key) { return number(key).shortValue(); }
    /** getInt. */
    public int m_128451_(String key) { return number(key).intValue(); }
    /** getLong. */
    public long m_128454_(String key) { return number(key).longValue(); }
    /** getFloat. */
    public float m_128457_(String key) { return number(key).floatValue(); }
    /** getDouble. */
    public double m_128459_(String key) { return number(key).doubleValue(); }
    /** getBoolean. */
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }
    /** getString: the text of a string tag, or "". */
    public String m_128461_(String key) {
        Tag t = tags.get(key);
        return t instanceof StringTag ? t.m_7916_() : "";
    }
    /** getBoolean, mapped name. */
    public boolean getBoolean(String key) { return m_128471_(key); }
    /** getString, mapped name. */
    public String getString(String key) { return m_128461_(key); }
    /** getByteArray. */
    public byte[] m_128463_(String key) {
        return tags.get(key) instanceof ByteArrayTag t ? t.getAsByteArray() : new byte[0];
    }
    /** getIntArray. */
    public int[] m_128465_(String key) {
        return tags.get(key) instanceof IntArrayTag t ? t.getAsIntArray() : new int[0];
    }
    /** getLongArray. */
    public long[] m_128467_(String key) {
        return tags.get(key) instanceof LongArrayTag t ? t.getAsLongArray() : new long[0];
    }
    /** getCompound: the stored compound, or a new empty one. */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag t ? t : new CompoundTag();
    }
    /** getList: the stored list if its elements are of that type (or it is empty), else a new empty one. */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag t && (t.isEmpty() || t.getElementType() == type)) return t;
        return new ListTag();
    }
    /** hasUUID. */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag t && t.getAsIntArray().length == 4;
    }
    /** getUUID (fails when absent, as the game does). */
    public UUID m_128342_(String key) {
        if (!m_128403_(key)) throw new IllegalArgumentException("Expected UUID-Array to be of length 4");
        int[] a = ((IntArrayTag) tags.get(key)).getAsIntArray();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    // ── keys ──
    /** contains. */
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    /** contains with a type id (99: any number). */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        return t.m_7060_() == type || type == TAG_ANY_NUMERIC && t instanceof NumericTag;
    }
    /** remove. */
    public void m_128473_(String key) { tags.remove(key); }
    /** getAllKeys. */
    public Set<String> m_128431_() { return tags.keySet(); }
    /** isEmpty. */
    public boolean m_128456_() { return tags.isEmpty(); }
    /** merge: copies the other's entries in, merging nested compounds. */
    public CompoundTag m_128391_(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            Tag v = e.getValue();
            if (v instanceof CompoundTag c && tags.get(e.getKey()) instanceof CompoundTag mine) mine.m_128391_(c);
            else tags.put(e.getKey(), v.m_6426_());
        }
        return this;
    }

    @Override
    public byte m_7060_() { return TAG_COMPOUND; }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        for (Map.Entry<String, Tag> e : tags.entrySet()) copy.tags.put(e.getKey(), e.getValue().m_6426_());
        return copy;
    }

    @Override
    public String m_7916_() { return toString(); }

    @Override
    public String toString() {
        // Keys come out in insertion order and unquoted; the game's text sorts the keys and quotes
        // those that need it.
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (b.length() > 1) b.append(',');
            b.append(e.getKey()).append(':').append(e.getValue());
        }
        return b.append('}').toString();
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }
}
