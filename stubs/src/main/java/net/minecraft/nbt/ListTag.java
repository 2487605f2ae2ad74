// Stand-in for Minecraft's ListTag: only the members this mod calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags of one type (the type of its first element). */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public ListTag() {}

    /** The type id of the elements; 0 while empty. */
    public byte getElementType() { return list.isEmpty() ? TAG_END : list.get(0).m_7060_(); }

    private boolean fits(Tag tag) {
        return tag != null && (list.isEmpty() || tag.m_7060_() == getElementType()
                || list.size() == 1 && tag.m_7060_() == list.get(0).m_7060_());
    }

    @Override
    public Tag get(int index) { return list.get(index); }

    @Override
    public int size() { return list.size(); }

    @Override
    public Tag set(int index, Tag tag) {
        // Here a one-element list takes a tag of any type, whereas the game throws on a type
        // mismatch.
        if (tag == null || list.size() > 1 && tag.m_7060_() != getElementType())
            throw new UnsupportedOperationException("Trying to add tag of type " + (tag == null ? -1 : tag.m_7060_())
                    + " to list of " + getElementType());
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        if (!fits(tag))
            throw new UnsupportedOperationException("Trying to add tag of type " + (tag == null ? -1 : tag.m_7060_())
                    + " to list of " + getElementType());
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) { return list.remove(index); }

    /** getCompound: the compound at that index, or an empty one. */
    public CompoundTag m_128728_(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c) return c;
        return new CompoundTag();
    }

    /** getInt: the number at that index, or 0. */
    public int m_128763_(int index) {
        // Any numeric element is read here; the game reads only int tags and gives 0 otherwise.
        if (index >= 0 && index < list.size() && list.get(index) instanceof NumericTag n) return n.value().intValue();
        return 0;
    }

    /** getString: the element's text at that index, or "". */
    public String m_128778_(int index) {
        if (index < 0 || index >= list.size()) return "";
        Tag t = list.get(index);
        return t instanceof StringTag ? t.m_7916_() : t.m_7916_();
    }

    @Override
    public byte m_7060_() { return TAG_LIST; }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.list.add(t.m_6426_());
        return copy;
    }

    @Override
    public String m_7916_() { return toString(); }

    @Override
    public String toString() { return list.toString(); }

    @Override
    public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }

    @Override
    public int hashCode() { return list.hashCode(); }
}
