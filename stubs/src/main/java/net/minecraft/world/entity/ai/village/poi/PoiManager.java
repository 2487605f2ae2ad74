// Stand-in for Minecraft's PoiManager: only the members this mod calls.
package net.minecraft.world.entity.ai.village.poi;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** A level's points of interest, kept in a list. */
public class PoiManager {
    /** Which points to list by whether they are taken. */
    public enum Occupancy { ANY }

    private final List<PoiRecord> records = new ArrayList<>();

    public PoiManager() { }

    /** Records a point of interest. */
    public void add(net.minecraft.core.BlockPos pos, net.minecraft.core.Holder<PoiType> type) {
        // Adding twice at one position keeps both here; Minecraft's holds one record per position.
        records.add(new PoiRecord(pos, type));
    }

    /** Forgets the point of interest at the position (its block was replaced). */
    public void remove(net.minecraft.core.BlockPos pos) {
        records.removeIf(r -> r.m_27257_().equals(pos));
    }

    /** sectionsToVillage: sections (0-6) from the nearest section holding a village point. */
    public int sectionsToVillage(net.minecraft.core.SectionPos section) {
        int best = 6;
        for (PoiRecord r : records) {
            net.minecraft.core.SectionPos s = net.minecraft.core.SectionPos.m_123199_(r.m_27257_());
            best = Math.min(best, Math.max(Math.abs(s.m_123170_() - section.m_123170_()),
                    Math.max(Math.abs(s.m_123206_() - section.m_123206_()), Math.abs(s.m_123222_() - section.m_123222_()))));
        }
        return best;
    }

    /** The points in the chunk whose type matches. */
    public Stream<PoiRecord> m_27117_(Predicate<net.minecraft.core.Holder<PoiType>> type,
                                      net.minecraft.world.level.ChunkPos chunk, Occupancy occupancy) {
        return records.stream().filter(r -> type.test(r.m_218018_())
                && (r.m_27257_().m_123341_() >> 4) == chunk.f_45578_ && (r.m_27257_().m_123343_() >> 4) == chunk.f_45579_);
    }
}
