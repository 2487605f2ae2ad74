// Stand-in for Forge's ForgeConfigSpec: only the members this mod calls; values are held in memory.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** A built spec: every defined value by its dotted path. */
public class ForgeConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    ForgeConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    /** The defined values by dotted path ("hud.statusCardX"). */
    public Map<String, ConfigValue<?>> getValues() {
        return values;
    }

    /** Sets every value back to its default. */
    public void reset() {
        for (ConfigValue<?> v : values.values()) v.reset();
    }

    /** Builds a spec: push/pop nest sections; comment and translation apply to the next value. */
    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private String[] comment = new String[0];
        private String translation;

        public Builder() {
        }

        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public Builder translation(String key) {
            translation = key;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            // Drops a comment or translation given before push, unlike Forge, which attaches it to
            // the new section.
            comment = new String[0];
            translation = null;
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            for (int i = 0; i < count; i++) path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            value.path = path.isEmpty() ? name : String.join(".", path) + "." + name;
            value.comment = String.join("\n", comment);
            value.translation = translation;
            values.put(value.path, value);
            comment = new String[0];
            translation = null;
            return value;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(name, new ConfigValue<>(defaultValue));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, min, max));
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(name, new LongValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            // The element validator is ignored here; Forge checks every element against it when
            // the config is loaded.
            return add(name, new ConfigValue<List<? extends T>>(defaultValue));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(name, new EnumValue<>(defaultValue));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }
    }

    /** One value: starts at its default; set changes it; save keeps it (there is no file). */
    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private T value;
        String path = "";
        String comment = "";
        String translation;

        ConfigValue(T defaultValue) {
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // Answers the default straight away, unlike Forge, whose get throws
            // IllegalStateException before the config is loaded.
            return value;
        }

        public void set(T newValue) {
            value = newValue;
        }

        /**
         * Does nothing in this stub, unlike Forge, which writes the value to the config file.
         */
        public void save() {
        }

        public T getDefault() {
            return defaultValue;
        }

        public void clearCache() {
        }

        public List<String> getPath() {
            return List.of(path.split("\\."));
        }

        public String getComment() {
            return comment;
        }

        void reset() {
            value = defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }
    }

    /** An int kept within its range on set. */
    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(int defaultValue, int min, int max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        public void set(Integer newValue) {
            // Clamps to the range, so set(150) on 0..100 stores 100; Forge's set stores the value
            // without a range check.
            super.set(Math.max(min, Math.min(max, newValue)));
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        private final long min;
        private final long max;

        LongValue(long defaultValue, long min, long max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        public void set(Long newValue) {
            super.set(Math.max(min, Math.min(max, newValue)));
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        public void set(Double newValue) {
            super.set(Math.max(min, Math.min(max, newValue)));
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(T defaultValue) {
            super(defaultValue);
        }
    }
}
