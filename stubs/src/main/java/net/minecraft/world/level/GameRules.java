// Stand-in for Minecraft's GameRules: only the members this mod calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

/** The game rules of a level, each with its current value. */
public class GameRules {
    /** RULE_DISABLE_RAIDS. */
    public static final Key<BooleanValue> f_46154_ = new Key<>("disableRaids", false);

    private final Map<Key<?>, BooleanValue> values = new HashMap<>();

    public GameRules() {}

    /** getRule. */
    @SuppressWarnings("unchecked")
    public <T extends BooleanValue> T m_46170_(Key<T> key) {
        return (T) values.computeIfAbsent(key, k -> new BooleanValue(k.defaultValue));
    }

    /** getBoolean. */
    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }

    /** A rule's id and default. */
    public static final class Key<T> {
        private final String id;
        private final boolean defaultValue;

        Key(String id, boolean defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() { return id; }
    }

    /** A true/false rule value. */
    public static class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }

        /** get. */
        public boolean m_46223_() { return value; }

    }
}
