// Stand-in for Minecraft's StateDefinition: only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * The properties of an owner (a block) and its states. Each combination of values has one
 * state object, so states compare with {@code ==} as in the game.
 */
public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new ConcurrentHashMap<>();

    StateDefinition(O owner, List<Property<?>> properties, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        this.properties = Collections.unmodifiableList(new ArrayList<>(properties));
        this.factory = factory;
    }

    /** any: the state with each property at its first value. */
    public S m_61090_() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.m_6908_().iterator().next());
        return state(values);
    }

    /** getProperty: the property of this name, or null. */
    public Property<?> m_61081_(String name) {
        for (Property<?> p : properties) if (p.m_61708_().equals(name)) return p;
        return null;
    }

    /** The one state for these values. */
    public S state(Map<Property<?>, Comparable<?>> values) {
        Map<Property<?>, Comparable<?>> key = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        // States are made on first request here, while the game builds every state up front.
        return states.computeIfAbsent(key, k -> factory.apply(owner, k));
    }

    /** Collects the properties of a definition. */
    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        /** add. */
        public Builder<O, S> m_61104_(Property<?>... props) {
            for (Property<?> p : props) {
                // A repeat of the same property is skipped here, while the game throws on any
                // repeated name.
                if (properties.contains(p)) continue;
                for (Property<?> q : properties)
                    if (q.m_61708_().equals(p.m_61708_())) throw new IllegalArgumentException("Duplicate property " + p);
                properties.add(p);
            }
            return this;
        }

        /** create: the definition, whose states the factory makes. */
        public StateDefinition<O, S> m_61101_(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
