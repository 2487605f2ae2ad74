// Stand-in for Minecraft's EditBox: only the members this mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A one-line text box: its text, a hint shown while it is empty, and a responder told of every
 * change. While focused it takes typed characters, and Backspace takes the last one out.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setValue: the text becomes {@code value}, and the responder is told. */
    public void m_94144_(String value) {
        // The text is set as given, unlike Minecraft, which first applies its filter and cuts the
        // text to the box's maximum length, 32 by default.
        this.value = value;
        if (responder != null) responder.accept(value);
    }

    /** getValue. */
    public String m_94155_() { return value; }

    /** setResponder. */
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    /** setHint. */
    public void m_257771_(Component hint) { this.hint = hint; }

    /** canConsumeInput: visible and focused. */
    public boolean m_94204_() { return f_93624_ && m_93696_(); }

    /** charTyped: while it takes input, the character goes on the end of the text. */
    @Override
    public boolean m_5534_(char c, int mods) {
        if (!m_94204_()) return false;
        m_94144_(value + c);
        return true;
    }

    /** keyPressed: while it takes input, Backspace (259) takes the last character out. */
    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (!m_94204_() || key != 259) return false;
        if (!value.isEmpty()) m_94144_(value.substring(0, value.length() - 1));
        return true;
    }

    /** renderWidget: the text, or the hint while it is empty. */
    @Override
    protected void m_87963_(GuiGraphics g, int mx, int my, float partial) {
        String shown = value.isEmpty() && hint != null ? hint.getString() : value;
        g.m_280056_(font, shown, m_252754_() + 4, m_252907_() + (m_93694_() - 8) / 2, 0xFFE0E0E0, true);
    }
}
