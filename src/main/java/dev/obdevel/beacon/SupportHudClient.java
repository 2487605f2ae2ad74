package dev.obdevel.beacon;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** The client's pictures of fire support: each fire type's name and its icon. */
final class SupportHudClient {
    private SupportHudClient() {}

    /**
     * Each fire type's icon as an 8 by 8 pixel picture ('#' is drawn in the type's accent), indexed
     * by {@link CannonUpgrades.FireType} ordinal.
     */
    static final String[][] ICONS = {
            {"...##...", "..####..", "..####..", "..####..", "..####..", ".######.", ".##..##.", "........"}, // HE: a shell
            {"#..#..#.", "........", "..#..#..", "#......#", "...##...", ".#....#.", "...#....", "#.....#."}, // CLUSTER: bomblets
            {"...##...", "...##...", "..####..", "..####..", "..####..", "..####..", "...##...", "########"}, // BUNKER: a deep bomb
            {"...#....", "..##..#.", "..###.#.", ".#####..", ".######.", "########", ".######.", "..####.."}, // NAPALM: a flame
            {"#..#..#.", ".#.#.#..", "..###...", "#######.", "..###...", ".#.#.#..", "#..#..#.", "........"}, // CRYO: a snowflake
            {"..####..", ".#....#.", "#..##..#", "#.#..#.#", "#.#..#.#", "#..##..#", ".#....#.", "..####.."}, // GRAVITY: a well
            {"...##...", "...##...", "...##...", "########", "########", "...##...", "...##...", "...##..."}  // MEDIC: a cross
    };

    /** The fire type's name ({@code gui.eternal_defense.cannon.type.<id>}). */
    static Component name(CannonUpgrades.FireType type) {
        // The key is given without the prefix; Ui.t adds "gui.eternal_defense.".
        return Ui.t("cannon.type." + type.id);
    }

    /**
     * Draws the fire type's icon in a {@code size} square at (x, y): a dark backing and the
     * picture in the type's accent, each picture pixel {@code size / 8} screen pixels wide
     * (at least one), centred in the square.
     */
    static void icon(GuiGraphics g, CannonUpgrades.FireType type, int x, int y, int size) {
        // The backing is drawn first so that the picture lies over it.
        g.m_280509_(x, y, x + size, y + size, 0xC0101820);
        String[] rows = ICONS[type.ordinal()];
        // With size 20, px is 2, the picture is 16 wide and off is (20 - 16) / 2 = 2. Below 8, px
        // stays 1.
        int px = Math.max(1, size / 8);
        int off = (size - px * 8) / 2;
        int color = SupportHud.accent(type);
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length(); c++) {
                // Only '#' is drawn; any other character leaves the backing showing.
                if (rows[r].charAt(c) != '#') continue;
                int ax = x + off + c * px, ay = y + off + r * px;
                g.m_280509_(ax, ay, ax + px, ay + px, color);
            }
        }
    }
}
