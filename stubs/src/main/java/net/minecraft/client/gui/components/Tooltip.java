// Stand-in for Minecraft's Tooltip: only the members this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A widget's hover text. */
public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    /** create. */
    public static Tooltip m_257550_(Component message) {
        return new Tooltip(message);
    }

    /** The text shown. */
    public Component message() {
        return message;
    }
}
