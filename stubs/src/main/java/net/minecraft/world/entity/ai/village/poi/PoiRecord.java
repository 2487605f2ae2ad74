// Stand-in for Minecraft's PoiRecord: only the members this mod calls.
package net.minecraft.world.entity.ai.village.poi;

/** One point of interest: where it is and its type. */
public class PoiRecord {
    private final net.minecraft.core.BlockPos pos;
    private final net.minecraft.core.Holder<PoiType> type;

    public PoiRecord(net.minecraft.core.BlockPos pos, net.minecraft.core.Holder<PoiType> type) {
        this.pos = pos;
        this.type = type;
    }

    public net.minecraft.core.BlockPos m_27257_() { return pos; }

    public net.minecraft.core.Holder<PoiType> m_218018_() { return type; }
}
