// Stand-in for Minecraft's Holder: only the members this mod calls.
package net.minecraft.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A value, possibly with its registry key and tags. */
public interface Holder<T> {
    /** value. */
    T m_203334_();

    /** unwrapKey. */
    Optional<ResourceKey<T>> m_203543_();

    /** is(key). */
    default boolean m_203565_(ResourceKey<T> key) { return m_203543_().map(k -> k == key).orElse(false); }

    /** is(tag). */
    boolean m_203656_(TagKey<T> tag);

    /** direct: a holder of a value outside any registry. */
    static <T> Holder<T> m_205709_(T value) { return new Direct<>(value); }

    /** A holder of a plain value without key or tags. */
    record Direct<T>(T value) implements Holder<T> {
        @Override
        public T m_203334_() { return value; }

        @Override
        public Optional<ResourceKey<T>> m_203543_() { return Optional.empty(); }

        @Override
        public boolean m_203656_(TagKey<T> tag) { return false; }
    }

    /** A registry entry: its key, its value (once bound) and its tags. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        /** key. */
        public ResourceKey<T> m_205785_() { return key; }

        /** Binds the value (the registry does this on register). */
        public void bindValue(T value) { this.value = value; }

        /** Replaces the tags the entry is in. */
        public void bindTags(Collection<TagKey<T>> tags) {
            this.tags.clear();
            this.tags.addAll(tags);
        }

        /**
         * An entry with no bound value returns null here, while the game throws
         * IllegalStateException.
         */
        @Override
        public T m_203334_() { return value; }

        @Override
        public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }

        @Override
        public boolean m_203656_(TagKey<T> tag) { return tags.contains(tag); }

        @Override
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
