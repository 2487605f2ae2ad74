// Stand-in for Minecraft's MapDecoration: only the members this mod calls.
package net.minecraft.world.level.saveddata.maps;

/** A mark on a map. */
public class MapDecoration {
    private MapDecoration() {}

    /** The kinds of mark, in icon order. */
    public enum Type {
        PLAYER, FRAME, RED_MARKER, BLUE_MARKER, TARGET_X, TARGET_POINT, PLAYER_OFF_MAP, PLAYER_OFF_LIMITS, MANSION,
        MONUMENT, BANNER_WHITE, BANNER_ORANGE, BANNER_MAGENTA, BANNER_LIGHT_BLUE, BANNER_YELLOW, BANNER_LIME,
        BANNER_PINK, BANNER_GRAY, BANNER_LIGHT_GRAY, BANNER_CYAN, BANNER_PURPLE, BANNER_BLUE, BANNER_BROWN,
        BANNER_GREEN, BANNER_RED, BANNER_BLACK, RED_X;

        /** getIcon. */
        public byte m_77803_() { return (byte) ordinal(); }
    }
}
