// Stand-in for Minecraft's input constants (stubs/): key ids and the keys the host holds down (no GLFW window).
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_RSHIFT = 344;
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    private static final Set<Integer> held = new HashSet<>();

    private InputConstants() {
    }

    public static boolean isKeyDown(long window, int key) {
        return held.contains(key);
    }

    /** Host side: hold a key down or let it go (e.g. shift for Screen.hasShiftDown()). */
    public static void setKeyDown(int key, boolean down) {
        if (down) {
            held.add(key);
        } else {
            held.remove(key);
        }
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

    }

    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + value;
        }

        @Override
        public String toString() {
            return type + ":" + value;
        }
    }
}
