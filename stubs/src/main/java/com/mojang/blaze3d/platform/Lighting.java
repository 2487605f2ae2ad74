// Stand-in for Minecraft's Lighting: only the members this mod calls.
package com.mojang.blaze3d.platform;

/** GL lighting presets: set-ups do nothing here. */
public final class Lighting {
    private Lighting() {}

    public static void m_84930_() {}

    public static void m_84931_() {}

    public static void m_166384_() {}
}
