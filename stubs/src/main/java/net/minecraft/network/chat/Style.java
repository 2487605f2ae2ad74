// Stand-in for Minecraft's Style: only the members this mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** The look of chat text: colour, formats and click event. Immutable; the with-methods copy. */
public final class Style {
    /** EMPTY. */
    public static final Style f_131099_ = new Style(null, false, false, false, false, false, null);

    private final Integer color;
    /**
     * The game's Style keeps each format as a nullable Boolean, so "not set" differs from false
     * when styles are merged. Here each format is a plain boolean, so an unset format reads as
     * false.
     */
    private final boolean bold;
    private final boolean italic;
    private final boolean underlined;
    private final boolean strikethrough;
    private final boolean obfuscated;
    /**
     * The game's Style also carries a hover event, an insertion text and a font. This stub has
     * none of these, so they are lost.
     */
    private final ClickEvent clickEvent;

    private Style(Integer color, boolean bold, boolean italic, boolean underlined, boolean strikethrough,
            boolean obfuscated, ClickEvent clickEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
    }

    /** The RGB colour, or null. */
    public Integer getColor() { return color; }
    public boolean isBold() { return bold; }
    public boolean isItalic() { return italic; }
    public boolean isUnderlined() { return underlined; }
    public boolean isStrikethrough() { return strikethrough; }
    public boolean isObfuscated() { return obfuscated; }
    public ClickEvent getClickEvent() { return clickEvent; }
    public boolean isEmpty() { return this.equals(f_131099_); }

    /** withColor(ChatFormatting): a colour; a format sets that format instead. */
    public Style m_131140_(ChatFormatting format) { return m_131157_(format); }

    /** withColor(int rgb). */
    public Style m_178520_(int rgb) {
        return new Style(rgb & 0xFFFFFF, bold, italic, underlined, strikethrough, obfuscated, clickEvent);
    }

    private Style withColor(Integer rgb) {
        return new Style(rgb, bold, italic, underlined, strikethrough, obfuscated, clickEvent);
    }

    private Style withBold(boolean v) { return new Style(color, v, italic, underlined, strikethrough, obfuscated, clickEvent); }

    private Style withItalic(boolean v) { return new Style(color, bold, v, underlined, strikethrough, obfuscated, clickEvent); }

    /** withUnderlined. */
    public Style m_131162_(Boolean v) {
        return new Style(color, bold, italic, v != null && v, strikethrough, obfuscated, clickEvent);
    }

    private Style withStrikethrough(boolean v) { return new Style(color, bold, italic, underlined, v, obfuscated, clickEvent); }

    private Style withObfuscated(boolean v) { return new Style(color, bold, italic, underlined, strikethrough, v, clickEvent); }

    /** withClickEvent. */
    public Style m_131142_(ClickEvent event) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, event);
    }

    /** applyFormat: a colour replaces the colour, a format switches it on, RESET clears all. */
    public Style m_131157_(ChatFormatting f) {
        switch (f) {
            case BOLD: return withBold(true);
            case ITALIC: return withItalic(true);
            case UNDERLINE: return m_131162_(true);
            case STRIKETHROUGH: return withStrikethrough(true);
            case OBFUSCATED: return withObfuscated(true);
            case RESET: return f_131099_;
            default: return withColor(f.getColor());
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && java.util.Objects.equals(s.color, color) && s.bold == bold && s.italic == italic
                && s.underlined == underlined && s.strikethrough == strikethrough && s.obfuscated == obfuscated
                && java.util.Objects.equals(s.clickEvent, clickEvent);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? "null" : String.format("#%06X", color)) + ", bold=" + bold
                + ", italic=" + italic + ", underlined=" + underlined + ", strikethrough=" + strikethrough
                + ", obfuscated=" + obfuscated + ", clickEvent=" + clickEvent + "}";
    }
}
