// Stand-in for Minecraft's BlockState: only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A block with a value for each of its properties. States are made by the block's
 * {@link StateDefinition}, one object per combination, so {@code setValue} returns the shared
 * state for the new values.
 */
public class BlockState extends BlockBehaviour.BlockStateBase {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    @Override
    public Block m_60734_() { return owner; }

    @Override
    protected BlockState m_7160_() { return this; }

    /** hasProperty. */
    public <T extends Comparable<T>> boolean m_61138_(Property<T> property) { return values.containsKey(property); }

    /** getValue; a property the state does not have is an error, as in the game. */
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.m_61709_().cast(v);
    }

    /**
     * setValue: the state with this property changed. A value the property does not allow is an
     * error. A property the block did not declare is added (the stand-in's vanilla blocks declare
     * only the properties this mod uses).
     */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!property.m_6908_().contains(value))
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        if (value.equals(values.get(property))) return this;
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return owner.m_49965_().state(next);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(String.valueOf(owner));
        if (!values.isEmpty()) {
            b.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) b.append(',');
                first = false;
                b.append(e.getKey().m_61708_()).append('=').append(e.getValue());
            }
            b.append(']');
        }
        return b.toString();
    }
}
