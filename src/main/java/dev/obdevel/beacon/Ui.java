package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * The shared drawing and text helpers of the mod's screens: the dark panel look (panels, headers,
 * cards, slots, bars, chips, small icons), text that is cut or wrapped to a width, and the
 * {@link UiButton} every screen uses. All text goes through GuiGraphics' string drawing, so what
 * a screen shows can be read back from it.
 */
final class Ui {

    /** The translation prefix of every screen text. */
    static final String PREFIX = "gui.eternal_defense.";

    /** Height of one wrapped text line: the 9 px font line and 2 px of spacing. */
    static final int LINE = 11;

    // The palette the screens share; callers pass the same values as their own colours.
    /** Bright text. */
    static final int TEXT = 0xFFEDF5F8;
    /** Muted text. */
    static final int MUTED = 0xFF9FB3BC;
    /** Faded text of a disabled control. */
    static final int FADED = 0xFF748894;
    /** Gold accent. */
    static final int GOLD = 0xFFC9A24B;
    /** Teal accent. */
    static final int TEAL = 0xFF5AE2DF;
    /** Warning orange. */
    static final int ORANGE = 0xFFFFA36C;
    /** Danger red. */
    static final int RED = 0xFFED7369;
    /** Frame and slot border. */
    static final int BORDER = 0xFF3D5C6D;
    /** Darker edge. */
    static final int EDGE = 0xFF2A4555;
    /** The darkest fill: slot and inset insides. */
    static final int DEEP = 0xFF0A1218;
    /** Panel body. */
    static final int BODY = 0xF0101A21;
    /** Card body. */
    static final int CARD = 0xFF16252F;

    private Ui() {}

    // ---------- text ----------

    /** The screen text {@code "gui.eternal_defense." + key}, filled with {@code args}. */
    static Component t(String key, Object... args) {
        // args fill the translation's placeholders in order. Keys are passed without the prefix.
        return Component.m_237110_(PREFIX + key, args);
    }

    /** The screen text {@code key} as a plain string, for drawing outside a screen. */
    static String plain(String key) {
        return t(key).getString();
    }

    /** Draws {@code text} at x, y without a shadow. */
    static void text(GuiGraphics g, Font font, Component text, int x, int y, int color) {
        g.m_280614_(font, text, x, y, color, false);
    }

    /**
     * Draws {@code text} at x, y, never wider than {@code width}: a text that does not fit is cut
     * and ends in "...".
     */
    static void text(GuiGraphics g, Font font, Component text, int x, int y, int color, int width) {
        // Text that fits is drawn as the Component, keeping its style. Cut text goes through
        // getString and keeps only the colour argument.
        if (font.m_92852_(text) <= width) {
            g.m_280614_(font, text, x, y, color, false);
            return;
        }
        g.m_280056_(font, cut(font, text.getString(), width), x, y, color, false);
    }

    /** Draws {@code text} so that it ends at {@code right}. */
    static void right(GuiGraphics g, Font font, Component text, int right, int y, int color) {
        g.m_280614_(font, text, right - font.m_92852_(text), y, color, false);
    }

    /**
     * Draws {@code text} wrapped to {@code width}, at most {@code maxLines} lines of {@link #LINE}
     * pixels; when more lines would be needed the last one drawn ends in "...". Returns the y
     * below the drawn lines.
     */
    static int wrap(GuiGraphics g, Font font, Component text, int x, int y, int width, int color,
                    int maxLines) {
        List<String> lines = split(font, text.getString(), width);
        // A maxLines of 0 draws nothing and returns y unchanged.
        int shown = Math.min(maxLines, lines.size());
        for (int i = 0; i < shown; i++) {
            String line = lines.get(i);
            // The last line drawn says that the text goes on.
            if (i == shown - 1 && shown < lines.size()) line = cut(font, line + " ...", width);
            g.m_280056_(font, line, x, y + i * LINE, color, false);
        }
        // Three lines drawn from y 10 return 10 + 3 * 11 = 43.
        return y + shown * LINE;
    }

    /** How many lines {@link #wrap} needs for {@code text} at {@code width}, without a limit. */
    static int lines(Font font, Component text, int width) {
        // This counts every line, so it can exceed what wrap draws under maxLines.
        return split(font, text.getString(), width).size();
    }

    /** {@code text} cut to {@code width}, in its own style, for drawing outside a screen. */
    static FormattedCharSequence fit(Font font, Component text, int width) {
        // This cuts without "...", unlike cut, and applies the text's own style to the whole
        // result.
        return FormattedCharSequence.m_13714_(font.m_92834_(text.getString(), width), text.m_7383_());
    }

    /** The text cut to the width with "..." at the end, or the text itself when it fits. */
    private static String cut(Font font, String text, int width) {
        if (font.m_92895_(text) <= width) return text;
        // A width narrower than "..." keeps none of the text, and the result is "..." alone, still
        // wider than width.
        return font.m_92834_(text, Math.max(0, width - font.m_92895_("..."))) + "...";
    }

    /**
     * Splits {@code text} into lines no wider than {@code width}: at line breaks, then at the last
     * space that fits; a word longer than the width is broken where it reaches the edge.
     */
    private static List<String> split(Font font, String text, int width) {
        List<String> out = new ArrayList<>();
        // The limit -1 keeps trailing empty paragraphs: "a\n" gives two lines, the second blank.
        // An empty text gives one empty line.
        for (String paragraph : text.split("\n", -1)) {
            String rest = paragraph;
            while (font.m_92895_(rest) > width) {
                String head = font.m_92834_(rest, width);
                // A space at index 0 is not used as a break point, because it would give an empty
                // line.
                int cut = head.lastIndexOf(' ');
                // At least one character per line, so a width too small for any still ends.
                if (cut <= 0) cut = Math.max(1, head.length());
                out.add(rest.substring(0, cut));
                // The space at the break is dropped so that the next line does not start with it.
                rest = rest.substring(cut).stripLeading();
            }
            out.add(rest);
        }
        return out;
    }

    /** Whether the mouse at mx, my is inside the box x, y, w, h. */
    static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // The box is half-open: a point at x + w or y + h lies outside.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    // ---------- frames ----------

    /** A screen's panel: a framed dark body. */
    static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, EDGE);
        // The body sits 1 px inside on every side, so the EDGE fill shows only as a frame.
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, BODY);
    }

    /**
     * A panel's header: the title at the top left, the subtitle (when not null) under it in
     * muted text, and a rule under both at y + 25, above the content that starts near y + 28.
     */
    static void header(GuiGraphics g, Font font, int x, int y, int w, Component title, Component subtitle) {
        // A 2 px gold band inside the frame, above the title.
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 3, GOLD);
        // Title and subtitle are cut to w - 16, which leaves 8 px of padding on each side.
        text(g, font, title, x + 8, y + 6, TEXT, w - 16);
        if (subtitle != null) text(g, font, subtitle, x + 8, y + 15, MUTED, w - 16);
        rule(g, x + 6, y + 25, w - 12);
    }

    /** A card: a raised box with a 2 px accent stripe down its left edge. */
    static void card(GuiGraphics g, int x, int y, int w, int h, int accent) {
        g.m_280509_(x, y, x + w, y + h, EDGE);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, CARD);
        // The stripe is drawn last, over the frame's left edge and the body.
        g.m_280509_(x, y, x + 2, y + h, accent);
    }

    /** A sunken box: dark inside a thin edge. */
    static void inset(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, EDGE);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, DEEP);
    }

    /** A 1 px horizontal divider {@code w} wide. */
    static void rule(GuiGraphics g, int x, int y, int w) {
        g.m_280509_(x, y, x + w, y + 1, EDGE);
    }

    /**
     * An 18 px slot frame in {@code color} at x, y; the item inside it sits at x + 1, y + 1, as
     * the callers' "- 1" offsets assume.
     */
    static void slot(GuiGraphics g, int x, int y, int color) {
        g.m_280509_(x, y, x + 18, y + 18, color);
        // The 16 px inside matches an item drawn at x + 1, y + 1.
        g.m_280509_(x + 1, y + 1, x + 17, y + 17, DEEP);
    }

    /**
     * The player inventory's frames: three rows of nine at 18 px, and the hotbar 58 px below the
     * first row, where the menus place their hotbar slots.
     */
    static void inventory(GuiGraphics g, int x, int y) {
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) slot(g, x + c * 18, y + r * 18, BORDER);
        // The rows start at 0, 18 and 36, so the third row ends at 54; 58 leaves a 4 px gap before
        // the hotbar.
        for (int c = 0; c < 9; c++) slot(g, x + c * 18, y + 58, BORDER);
    }

    /** An item drawn faded, as the hint of what belongs in an empty slot. */
    static void ghost(GuiGraphics g, ItemStack stack, int x, int y) {
        g.m_280480_(stack, x, y);
        // The veil is lifted above the item, which renders at a raised depth.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 200);
        g.m_280509_(x, y, x + 16, y + 16, 0xA0101A21);
        g.m_280168_().m_85849_();
    }

    // ---------- gauges and marks ----------

    /** A bar {@code w} by {@code h} filled to {@code fraction} (held to 0..1) in {@code color}. */
    static void bar(GuiGraphics g, int x, int y, int w, int h, float fraction, int color) {
        g.m_280509_(x, y, x + w, y + h, DEEP);
        // 0.25 of a 40 px bar fills 10 px. Values outside 0 to 1 are clamped, and NaN rounds to 0.
        int fill = Math.round(w * Math.max(0F, Math.min(1F, fraction)));
        // Nothing is drawn over the backing when the fill rounds to 0.
        if (fill > 0) g.m_280509_(x, y, x + fill, y + h, color);
    }

    /**
     * A status chip: {@code text} in a 13 px high box framed in {@code color}, as wide as the
     * text and padding but at most {@code maxWidth}. Returns its width.
     */
    static int chip(GuiGraphics g, Font font, Component text, int x, int y, int color, int maxWidth) {
        // 5 px of padding each side. At maxWidth the text gets w - 10 and is cut with "...".
        int w = Math.min(maxWidth, font.m_92852_(text) + 10);
        g.m_280509_(x, y, x + w, y + 13, color);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 12, DEEP);
        text(g, font, text, x + 5, y + 3, color, w - 10);
        return w;
    }

    /** {@code total} pips of 4 px, 2 px apart, the first {@code filled} in {@code color}. */
    static void pips(GuiGraphics g, int x, int y, int filled, int total, int color) {
        for (int i = 0; i < total; i++) {
            // A pitch of 6: 4 px of pip and 2 px of gap. A filled count above total lights every
            // pip, and one at or below 0 lights none.
            int px = x + i * 6;
            g.m_280509_(px, y, px + 4, y + 4, i < filled ? color : BORDER);
        }
    }

    /** The width {@link #pips} takes for {@code total} pips. */
    static int pipsWidth(int total) {
        // The last pip has no gap after it: 3 pips take 3 * 6 - 2 = 16 px.
        return total <= 0 ? 0 : total * 6 - 2;
    }

    /** A pixel picture: every '#' of the rows is one pixel in {@code color}. */
    static void glyph(GuiGraphics g, int x, int y, String[] rows, int color) {
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length(); c++)
                if (rows[r].charAt(c) == '#') g.m_280509_(x + c, y + r, x + c + 1, y + r + 1, color);
    }

    /** A 7 by 5 tick. */
    static void check(GuiGraphics g, int x, int y, int color) {
        glyph(g, x, y, new String[] {"......#", ".....##", "#...##.", "##.##..", ".###..."}, color);
    }

    /** A 5 by 5 cross. */
    static void cross(GuiGraphics g, int x, int y, int color) {
        glyph(g, x, y, new String[] {"#...#", ".#.#.", "..#..", ".#.#.", "#...#"}, color);
    }

    /** A 2 by 7 exclamation mark. */
    static void alert(GuiGraphics g, int x, int y, int color) {
        glyph(g, x, y, new String[] {"##", "##", "##", "##", "##", "..", "##"}, color);
    }

    /**
     * A key cap naming {@code key}, then {@code label} beside it, wrapped to the rest of
     * {@code width} in at most two lines. Returns the y below the hint.
     */
    static int keyHint(GuiGraphics g, Font font, Component key, Component label, int x, int y, int width) {
        // 4 px of padding each side of the key's text.
        int kw = font.m_92852_(key) + 8;
        g.m_280509_(x, y, x + kw, y + 12, BORDER);
        g.m_280509_(x + 1, y + 1, x + kw - 1, y + 11, CARD);
        text(g, font, key, x + 4, y + 2, TEXT);
        // The label starts 5 px right of the cap and gets the rest of width.
        int end = wrap(g, font, label, x + kw + 5, y + 2, width - kw - 5, MUTED, 2);
        // The result is at least y + 13 so that a short label still clears the 12 px cap, plus 1
        // px of gap. One line at y 100 gives max(113, 113) + 1 = 114.
        return Math.max(end, y + 13) + 1;
    }

    // ---------- material costs ----------

    /**
     * One cost row, as the menus send them: a list holding {item, count (needed), have}.
     */
    static ListTag singleCost(ItemStack item, int need, int have) {
        CompoundTag row = new CompoundTag();
        row.m_128365_("item", item.m_41739_(new CompoundTag()));
        // "item", "count" and "have" are the keys that materialTooltip reads back.
        row.m_128405_("count", need);
        row.m_128405_("have", have);
        ListTag rows = new ListTag();
        rows.add(row);
        return rows;
    }

    /**
     * A tooltip of {@code lines}, then one line per cost row: the item, and held against needed,
     * green when it is covered and red when it is short.
     */
    static void materialTooltip(GuiGraphics g, Font font, List<Component> lines, ListTag rows, int mx, int my) {
        // The copy leaves the caller's list unchanged.
        List<Component> all = new ArrayList<>(lines);
        for (Tag t : rows) {
            // Every row must be a CompoundTag, as singleCost makes; any other tag throws
            // ClassCastException.
            CompoundTag row = (CompoundTag) t;
            ItemStack item = ItemStack.m_41712_(row.m_128469_("item"));
            int need = row.m_128451_("count");
            int have = row.m_128451_("have");
            all.add(Component.m_237113_(" ").m_7220_(item.m_41786_()).m_130946_(": " + have + " / " + need)
                    .m_130940_(have >= need ? ChatFormatting.GREEN : ChatFormatting.RED));
        }
        g.m_280666_(font, all, mx, my);
    }

    // ---------- buttons ----------

    /** How a {@link UiButton} looks: its fill, hover fill, frame and accent colours. */
    enum Look {
        /** A plain button. */
        NORMAL(0xFF1B2C36, 0xFF243A47, BORDER, GOLD),
        /** The screen's main action. */
        PRIMARY(0xFF1D4A4F, 0xFF2F8D8C, TEAL, TEAL),
        /** A tab; the selected one is lit and underlined. */
        TAB(0xFF101A21, 0xFF1B2C36, EDGE, GOLD),
        /** A list row; the selected one is framed in its accent. */
        ROW(0xFF121E26, 0xFF1B2C36, EDGE, TEAL),
        /** An on/off switch with a lamp at its left. */
        TOGGLE(0xFF1B2C36, 0xFF243A47, BORDER, TEAL),
        /** A dangerous action. */
        DANGER(0xFF4A1E1F, 0xFF6B2A2A, RED, RED);

        /** The body colour. */
        final int fill;
        /** The body colour under the mouse. */
        final int hover;
        /** The frame colour. */
        final int frame;
        /** The default accent: the frame and mark of a selected or switched-on button. */
        final int accent;

        /** A look of these colours. */
        Look(int fill, int hover, int frame, int accent) {
            this.fill = fill;
            this.hover = hover;
            this.frame = frame;
            this.accent = accent;
        }
    }

    /**
     * The mod's button: drawn in a {@link Look}, marked when {@code selected} or {@code on},
     * framed in orange when {@code warning} (disabled for want of something), with an optional
     * painter for its face. It draws its own label, centred, unless {@link #noLabel} was called.
     */
    static final class UiButton extends Button {
        /** How the button looks. */
        final Look look;
        /** Disabled for want of something the player can get: drawn orange instead of grey. */
        boolean warning;
        /** A switch that is on (lamp lit). */
        boolean on;
        /** The chosen tab, row or option. */
        boolean selected;
        /** The colour of the selected mark and lit lamp. */
        int accent;
        /** Draws the face over the body, or null for none. */
        private Painter painter;
        /** Whether the button draws its own label. */
        private boolean label = true;

        /** A button at x, y, {@code w} by {@code h}, labelled {@code message}, in {@code look}. */
        UiButton(int x, int y, int w, int h, Component message, Look look, Button.OnPress onPress) {
            super(x, y, w, h, message, onPress, f_252438_);
            this.look = look;
            // The look's default until accent() sets one for this button.
            this.accent = look.accent;
        }

        /** Draws the face with {@code painter} after the body, before the label. */
        UiButton painter(Painter painter) {
            this.painter = painter;
            return this;
        }

        /** Leaves the label undrawn: the painter draws the whole face. */
        UiButton noLabel() {
            this.label = false;
            return this;
        }

        /** Sets the colour of the selected mark and lit lamp. */
        UiButton accent(int color) {
            this.accent = color;
            return this;
        }

        /**
         * Draws the body (frame, fill, the selected underline, the toggle's lamp), then the
         * painter's face, then the label centred in what is left.
         */
        @Override
        protected void m_87963_(GuiGraphics g, int mx, int my, float partial) {
            int x = m_252754_(), y = m_252907_(), w = m_5711_(), h = m_93694_();
            // hover also needs f_93623_, as the Painter promises, so a button without it never
            // lights.
            boolean hover = f_93623_ && m_274382_();
            boolean marked = selected || on;
            // A disabled button is grey, or orange when it only waits for something the player
            // lacks; a marked one is framed in its accent.
            int frame = !f_93623_ ? (warning ? ORANGE : EDGE) : marked ? accent : look.frame;
            // && binds before ||: a marked TAB keeps the hover fill, and other looks take it only
            // under the mouse.
            int body = !f_93623_ ? 0xFF111A20 : hover || marked && look == Look.TAB ? look.hover : look.fill;
            g.m_280509_(x, y, x + w, y + h, frame);
            g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, body);
            // A 1 px underline just above the bottom frame row, for any look.
            if (selected) g.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, accent);
            int left = 0;
            if (look == Look.TOGGLE) {
                // A 4 by 4 lamp, centred vertically; left then moves the label's room 6 px right.
                g.m_280509_(x + 4, y + h / 2 - 2, x + 8, y + h / 2 + 2, on ? accent : BORDER);
                left = 6;
            }
            if (painter != null) painter.paint(g, this, hover);
            // An empty message skips the label even when label is set.
            if (!label || m_6035_().getString().isEmpty()) return;
            Font font = Minecraft.m_91087_().f_91062_;
            // A 60 px toggle leaves 60 - 6 - 6 = 48 px for the label.
            int room = w - 6 - left;
            int tw = Math.min(font.m_92852_(m_6035_()), room);
            int color = !f_93623_ ? (warning ? ORANGE : FADED) : TEXT;
            // Centred in the room right of the lamp, 3 px in from each side.
            text(g, font, m_6035_(), x + 3 + left + (room - tw) / 2, y + (h - 8) / 2, color, room);
        }

        /** Draws a button's face. */
        @FunctionalInterface
        interface Painter {
            /** Paints {@code self}; {@code hover} is whether the mouse is over it and it is active. */
            void paint(GuiGraphics g, UiButton self, boolean hover);
        }
    }
}
