// Stand-in for Minecraft's NumericTag: the common base of the number tags.
package net.minecraft.nbt;

/** A tag holding one number. */
public abstract class NumericTag implements Tag {
    /** The held number. */
    public abstract Number value();

    /**
     * The text has no type suffix, unlike the game's text, such as 5b or 1.5f.
     */
    @Override
    public String m_7916_() { return value().toString(); }

    @Override
    public String toString() { return m_7916_(); }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).value().equals(value());
    }

    @Override
    public int hashCode() { return value().hashCode(); }
}
