// Stand-in for Minecraft's Font: only the members this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Text measuring with a plain fixed advance: every character is {@link #ADVANCE} pixels wide. */
public class Font {
    /** Width of one character. */
    public static final int ADVANCE = 6;

    public Font() {
    }

    /** Width of a string. */
    public int m_92895_(String text) {
        // Every character counts 6 pixels in this stub, unlike Minecraft, which measures each
        // glyph's own advance, so widths and wraps differ from the game.
        return text == null ? 0 : text.length() * ADVANCE;
    }

    /** Width of a component's text. */
    public int m_92852_(Component text) {
        return text == null ? 0 : m_92895_(text.getString());
    }

    /** Width of a styled sequence. */
    public int m_92724_(FormattedCharSequence text) {
        return text == null ? 0 : m_92895_(text.text());
    }

    /** The longest start of the text that fits the width. */
    public String m_92834_(String text, int width) {
        int n = Math.max(0, Math.min(text.length(), width / ADVANCE));
        return text.substring(0, n);
    }

    /** Wraps the text into lines no wider than the width, breaking at spaces where it can. */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        Style style = text.m_7383_();
        int max = Math.max(1, width / ADVANCE);
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (rest.length() > max) {
                int cut = rest.lastIndexOf(' ', max);
                if (cut <= 0) cut = max;
                lines.add(FormattedCharSequence.m_13714_(rest.substring(0, cut), style));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(FormattedCharSequence.m_13714_(rest, style));
        }
        return lines;
    }

    /** Draws a string into a buffer (nothing is drawn); returns the x after the text. */
    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return (int) x + m_92895_(text);
    }

    /** Draws a styled sequence into a buffer (nothing is drawn); returns the x after the text. */
    public int m_272191_(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return (int) x + m_92724_(text);
    }

    /** How text is drawn in the world. */
    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
