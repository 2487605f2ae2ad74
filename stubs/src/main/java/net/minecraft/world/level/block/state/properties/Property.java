// Stand-in for Minecraft's Property: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

/** A named block state property with a fixed set of values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    /** getName. */
    public String m_61708_() { return name; }

    /** getValueClass. */
    public Class<T> m_61709_() { return clazz; }

    /** getPossibleValues, in order; the first is the default. */
    public abstract Collection<T> m_6908_();

    /** getName of a value. */
    public abstract String m_6940_(T value);

    /** Properties with the same name, value class and values are the same property. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Property<?> p) || p.getClass() != getClass()) return false;
        return name.equals(p.name) && clazz == p.clazz && new java.util.ArrayList<>(m_6908_()).equals(new java.util.ArrayList<>(p.m_6908_()));
    }

    @Override
    public int hashCode() { return 31 * name.hashCode() + clazz.hashCode(); }

    @Override
    public String toString() { return name; }
}
