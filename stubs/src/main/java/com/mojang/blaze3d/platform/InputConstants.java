// Stand-in for Minecraft's InputConstants: only the members this mod calls.
package com.mojang.blaze3d.platform;

import java.util.Objects;

/** Keyboard and mouse input codes. */
public final class InputConstants {
    private InputConstants() {}

    /** The key for a keyboard key code; scan codes count only where the key code is unknown (-1). */
    public static Key m_84827_(int keyCode, int scanCode) {
        // Unlike Minecraft, which caches one Key for each code, this stub makes a new Key on every
        // call, so keys must be compared with equals.
        return keyCode == -1 ? Type.SCANCODE.m_84895_(scanCode) : Type.KEYSYM.m_84895_(keyCode);
    }

    /** Kinds of input. */
    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        /** The key of this kind with the given code. */
        public Key m_84895_(int code) {
            return new Key(this, code);
        }
    }

    /** One key or button: its kind and code. */
    public static final class Key {
        private final Type type;
        private final int value;

        public Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        /** The kind of key. */
        public Type m_84868_() {
            return type;
        }

        /** The key, button or scan code. */
        public int m_84873_() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return type + ":" + value;
        }
    }
}
