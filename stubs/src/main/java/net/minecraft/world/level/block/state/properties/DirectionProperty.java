// Stand-in for Minecraft's DirectionProperty: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.Direction;

/** A property over some directions. */
public class DirectionProperty extends EnumProperty<Direction> {
    protected DirectionProperty(String name, Collection<Direction> values) {
        super(name, Direction.class, values);
    }

    /** create with the directions that pass the filter. */
    public static DirectionProperty m_61549_(String name, Predicate<Direction> filter) {
        List<Direction> v = new ArrayList<>();
        for (Direction d : Direction.values()) if (filter.test(d)) v.add(d);
        return new DirectionProperty(name, v);
    }

    /** create with the given directions. */
    public static DirectionProperty m_156003_(String name, Direction... values) {
        return new DirectionProperty(name, Arrays.asList(values));
    }
}
