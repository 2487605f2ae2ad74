// Stand-in for Minecraft's IntegerProperty: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** An integer property over a closed range. */
public class IntegerProperty extends Property<Integer> {
    private final List<Integer> values;
    /** The smallest and largest value. */
    public final int min, max;

    protected IntegerProperty(String name, int min, int max) {
        super(name, Integer.class);
        if (min < 0 || max <= min) throw new IllegalArgumentException("Bad range for " + name + ": " + min + ".." + max);
        this.min = min;
        this.max = max;
        List<Integer> v = new ArrayList<>();
        for (int i = min; i <= max; i++) v.add(i);
        values = Collections.unmodifiableList(v);
    }

    /** create. */
    public static IntegerProperty m_61631_(String name, int min, int max) { return new IntegerProperty(name, min, max); }

    @Override
    public Collection<Integer> m_6908_() { return values; }

    @Override
    public String m_6940_(Integer value) { return value.toString(); }
}
