// Stand-in for Minecraft's MapItemSavedData: only the members this mod calls.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** A map's data. */
public class MapItemSavedData extends net.minecraft.world.level.saveddata.SavedData {
    /** The map's own values (centre, scale, dimension ...), as loaded. */
    private final CompoundTag data;

    private MapItemSavedData(CompoundTag data) { this.data = data; }

    /** load: a map's data read from its tag. */
    public static MapItemSavedData m_164807_(CompoundTag tag) { return new MapItemSavedData(tag.m_6426_()); }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) { return tag.m_128391_(data); }

    /** addTargetDecoration: adds a mark to the map stack's "Decorations" list. */
    public static void m_77925_(net.minecraft.world.item.ItemStack map, net.minecraft.core.BlockPos pos, String id,
            MapDecoration.Type type) {
        CompoundTag root = map.m_41784_();
        ListTag list = root.m_128425_("Decorations", 9) ? root.m_128437_("Decorations", 10) : new ListTag();
        CompoundTag mark = new CompoundTag();
        mark.m_128344_("type", type.m_77803_());
        mark.m_128359_("id", id);
        mark.m_128347_("x", pos.m_123341_());
        mark.m_128347_("z", pos.m_123343_());
        mark.m_128347_("rot", 180.0);
        list.add(mark);
        // Unlike Minecraft, no display.MapColor is set for marks such as MONUMENT.
        root.m_128365_("Decorations", list);
    }
}
