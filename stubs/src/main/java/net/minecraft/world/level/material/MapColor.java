// Stand-in for Minecraft's MapColor: only the members this mod calls.
package net.minecraft.world.level.material;

/** A colour on maps: its id (0..63) and RGB value. */
public class MapColor {
    private static final MapColor[] BY_ID = new MapColor[64];

    /** NONE. */
    public static final MapColor f_283808_ = new MapColor(0, 0);
    /** GRASS. */
    public static final MapColor f_283824_ = new MapColor(1, 0x7FB238);
    /** METAL. */
    public static final MapColor f_283906_ = new MapColor(6, 0xA7A7A7);
    /** PLANT. */
    public static final MapColor f_283915_ = new MapColor(7, 0x007C00);
    /** DIRT. */
    public static final MapColor f_283762_ = new MapColor(10, 0x976D4D);
    /** STONE. */
    public static final MapColor f_283947_ = new MapColor(11, 0x707070);
    /** WATER. */
    public static final MapColor f_283864_ = new MapColor(12, 0x4040FF);
    /** WOOD. */
    public static final MapColor f_283825_ = new MapColor(13, 0x8F7748);
    /** COLOR_BROWN. */
    public static final MapColor f_283748_ = new MapColor(26, 0x664C33);
    /** COLOR_RED. */
    public static final MapColor f_283913_ = new MapColor(28, 0x993333);
    /** CRIMSON_HYPHAE. */
    public static final MapColor f_283909_ = new MapColor(55, 0x5C191D);

    /** id. */
    public final int f_283805_;
    /** col: the RGB colour. */
    public final int f_283871_;

    private MapColor(int id, int col) {
        this.f_283805_ = id;
        this.f_283871_ = col;
        BY_ID[id] = this;
    }

    /** byId: the colour with that id, or NONE. */
    public static MapColor m_284175_(int id) {
        MapColor c = id >= 0 && id < BY_ID.length ? BY_ID[id] : null;
        // Ids this stub does not define, such as 2, also give NONE, though Minecraft defines them.
        return c == null ? f_283808_ : c;
    }
}
