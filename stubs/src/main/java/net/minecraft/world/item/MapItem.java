// Stand-in for Minecraft's MapItem: only the members this mod calls.
package net.minecraft.world.item;

/** A filled map. */
public class MapItem extends ComplexItem {
    public MapItem(Item.Properties properties) { super(properties); }

    /** renderBiomePreviewMap: map pixels are not modelled, so nothing is drawn. */
    /** makeKey: the saved-data name of map {@code id}. */
    public static String m_42848_(int id) { return "map_" + id; }

    /**
     * The body is empty here, while the game draws the biome preview onto the map.
     */
    public static void m_42850_(net.minecraft.server.level.ServerLevel level, ItemStack map) {}
}
