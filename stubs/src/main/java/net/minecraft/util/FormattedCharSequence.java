// Stand-in for Minecraft's FormattedCharSequence: styled text ready to draw.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A run of styled text. */
public interface FormattedCharSequence {

    /** The plain text of the sequence. */
    String text();

    /** The style of the sequence. */
    Style style();

    /** forward: a sequence of the text in one style. */
    static FormattedCharSequence m_13714_(String text, Style style) { return forward(text, style); }

    private static FormattedCharSequence forward(String text, Style style) {
        return new FormattedCharSequence() {
            @Override
            public String text() { return text; }

            @Override
            public Style style() { return style; }

            @Override
            public String toString() { return text; }
        };
    }
}
