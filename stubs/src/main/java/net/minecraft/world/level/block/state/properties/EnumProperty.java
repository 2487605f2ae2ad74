// Stand-in for Minecraft's EnumProperty: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/** A property over some of an enum's constants. */
public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> clazz, Collection<T> values) {
        super(name, clazz);
        // Duplicate value names throw in Minecraft, not in this stub.
        this.values = Collections.unmodifiableList(new ArrayList<>(values));
    }

    /** create with every constant. */
    public static <T extends Enum<T>> EnumProperty<T> m_61587_(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz, Arrays.asList(clazz.getEnumConstants()));
    }

    @Override
    public Collection<T> m_6908_() { return values; }

    @Override
    public String m_6940_(T value) {
        if (value instanceof net.minecraft.util.StringRepresentable s) return s.m_7912_();
        return value.name().toLowerCase(java.util.Locale.ROOT);
    }
}
