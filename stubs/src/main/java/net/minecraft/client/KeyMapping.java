// Stand-in for Minecraft's KeyMapping: only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

/** A named key binding: its key, category, held state and queued presses. */
public class KeyMapping {
    private final String name;
    private final String category;
    private final InputConstants.Key key;
    private final net.minecraftforge.client.settings.KeyConflictContext context;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, net.minecraftforge.client.settings.KeyConflictContext context,
                      InputConstants.Type type, int code, String category) {
        this.name = name;
        this.context = context;
        this.key = type.m_84895_(code);
        this.category = category;
    }

    /** A binding with no conflict context. */
    public KeyMapping(String name, InputConstants.Type type, int code, String category) {
        this(name, null, type, code, category);
    }

    /** The translation key of the binding's name. */
    public String m_90860_() {
        return name;
    }

    /** Whether the key is held. */
    public boolean m_90857_() {
        return down;
    }

    /** Sets the held state; going down queues one press. */
    public void m_7249_(boolean down) {
        // Minecraft's setDown only sets the held state; here going down also queues a press.
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    /** Takes one queued press, if any. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** The bound key's name, as shown to the player. */
    public Component m_90863_() {
        return Component.m_237113_(key.toString());
    }

    /** The bound key (Forge). */
    public InputConstants.Key getKey() {
        return key;
    }

    /** Whether the given key is this binding's key (Forge). */
    public boolean isActiveAndMatches(InputConstants.Key other) {
        return key.equals(other);
    }
}
