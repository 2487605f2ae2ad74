package dev.obdevel.beacon;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;

/**
 * The territory one beacon holds — a set of {@link SectionPos} sections.
 *
 * <p>The zone is flood-filled from the beacon's own section through neighbouring sections that are
 * loaded and count as village sections, bounded to a few sections around the beacon. A harvester
 * instead holds a fixed box around itself.</p>
 */
final class FobZone {

    /**
     * Flood-filled zones are kept in memory per fob for a short while, so callers that ask every
     * tick don't re-run the fill. The persisted copy is {@link FobData.Fob#zoneColumns}.
     */
    private FobZone() {}
    /**
     * Each cached fill is stamped with the level's game time when it was computed, and the cache
     * is keyed by fob id.
     */
    private record Cached(java.util.Set<Long> sections, long at) {}
    private static final Map<Long, Cached> CACHE = new HashMap<>();

    /** Forget a beacon's cached zone (destroyed, or to force a recompute). */
    static void forget(long fobId) {
        CACHE.remove(fobId);
    }

    static void clear() {
        CACHE.clear();
    }

    /**
     * Both radii are counted in sections from the start section. A radius of 6 allows at most 13
     * sections across on x and z, and 3 allows 7 sections high.
     */
    private static final int RANGE = 6;          // horizontal section radius of the fill
    private static final int RANGE_Y = 3;

    /** Is this section loaded and within one section of a village? */
    static boolean villageSection(ServerLevel l, SectionPos s) {
        return l.m_7232_(s.m_123170_(), s.m_123222_())
                && l.m_8828_(s) <= FobRules.VILLAGE_SECTIONS;
    }

    /** The section set around {@code origin}: flood-filled through village sections. */
    static java.util.Set<Long> sections(ServerLevel l, BlockPos origin) {
        var start = SectionPos.m_123199_(origin);
        var out = new HashSet<Long>();
        // A beacon that is not itself in a village section holds no territory, and the caller gets
        // an empty set.
        if (!villageSection(l, start)) return out;

        var queue = new ArrayDeque<SectionPos>();
        queue.add(start);
        out.add(start.m_123252_());
        // These are the six face neighbours only, so a zone never spreads through an edge or a
        // corner.
        int[][] steps = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        while (!queue.isEmpty()) {
            var s = queue.poll();
            for (int[] d : steps) {
                var n = SectionPos.m_123173_(
                        s.m_123170_() + d[0], s.m_123206_() + d[1], s.m_123222_() + d[2]);
                // The distance is measured from the start section, not from the current one, so
                // the fill stays inside a fixed box whatever path it takes.
                if (Math.abs(n.m_123170_() - start.m_123170_()) > RANGE
                        || Math.abs(n.m_123222_() - start.m_123222_()) > RANGE
                        || Math.abs(n.m_123206_() - start.m_123206_()) > RANGE_Y) {
                    continue; // too far from home
                }
                // This skips sections outside the world's build height before the village test is
                // run on them.
                if (!l.m_46739_(n.m_123249_())) continue;
                // The set also serves as the visited list. Each section is queued at most once,
                // which makes the fill finish.
                if (out.contains(n.m_123252_())) continue;
                if (!villageSection(l, n)) continue;
                out.add(n.m_123252_());
                queue.add(n);
            }
        }
        return out;
    }

    /** Is {@code p} inside the beacon's zone — or, for a harvester, inside its own little box? */
    static boolean inside(ServerLevel l, FobData.Fob f, BlockPos p) {
        return f.harvester
                // A harvester's zone is decided by its own rules, not a village flood-fill.
                ? HarvesterRules.inZone(f.pos.m_123341_(), f.pos.m_123342_(), f.pos.m_123343_(), p.m_123341_(), p.m_123342_(), p.m_123343_())
                : contains(of(l, f), p);
    }

    /** A harvester's zone: the inclusive box of four blocks around it. */
    static int[] harvesterBox(BlockPos h) {
        // With r = 4, a harvester at x = 10 covers x from 6 to 14 inclusive, a span of 9 blocks.
        int r = HarvesterRules.ZONE_HALF;
        return new int[]{h.m_123341_() - r, h.m_123342_() - r, h.m_123343_() - r,
                h.m_123341_() + r, h.m_123342_() + r, h.m_123343_() + r};
    }

    /**
     * The zone for {@code f}: the sections covering a harvester's box, or a beacon's village section
     * set (flood-filled and cached). Also refreshes the fob's persisted
     * {@link FobData.Fob#zoneColumns} and marks the data dirty when they change. A harvester never
     * flood-fills.
     */
    static java.util.Set<Long> of(ServerLevel l, FobData.Fob f) {
        if (f.harvester) {
            int[] b = harvesterBox(f.pos);
            var s = new HashSet<Long>();
            // An arithmetic shift right by 4 floors toward negative infinity. Block -1 lands in
            // section -1, which makes the loop correct across the origin.
            for (int x = b[0] >> 4; x <= b[3] >> 4; x++)
                for (int y = b[1] >> 4; y <= b[4] >> 4; y++)
                    for (int z = b[2] >> 4; z <= b[5] >> 4; z++)
                        s.add(SectionPos.m_123209_(x, y, z));
            var cols = columns(s);
            if (!java.util.Arrays.equals(cols, f.zoneColumns)) { f.zoneColumns = cols; FobData.get(l).m_77762_(); }
            return s; // no village flood-fill for a harvester, so no CACHE entry
        }
        long now = l.m_46467_();
        Cached c = CACHE.get(f.id);
        // A cached entry lives for 100 ticks. A stamp in the future, as after a clock reset,
        // counts as stale, so the fill runs again.
        if (c != null && now - c.at() < FobRules.ZONE_REFRESH_TICKS && now >= c.at()) return c.sections(); // ~5 s warm
        var s = sections(l, f.pos);
        CACHE.put(f.id, new Cached(s, now));
        // An empty fill leaves the last persisted columns untouched.
        if (!s.isEmpty()) {
            var cols = columns(s);
            if (!java.util.Arrays.equals(cols, f.zoneColumns)) {
                f.zoneColumns = cols;
                FobData.get(l).m_77762_();
            }
        }
        return s;
    }

    /** Pack {@code sections} into the sorted, unique chunk-column list persisted on the fob. */
    static long[] columns(java.util.Set<Long> sections) {
        var cols = new java.util.TreeSet<Long>(); // sorted ascending, deduped
        // Sections that share x and z collapse into a single chunk column, and the vertical layers
        // are dropped.
        for (long s : sections) cols.add(ChunkPos.m_45589_(SectionPos.m_123213_(s), SectionPos.m_123230_(s)));
        return cols.stream().mapToLong(Long::longValue).toArray();
    }

    /** Is the block at {@code p} inside one of the zone's sections? */
    static boolean contains(java.util.Set<Long> zone, BlockPos p) {
        return zone.contains(SectionPos.m_123209_(
                SectionPos.m_123171_(p.m_123341_()),
                SectionPos.m_123171_(p.m_123342_()),
                SectionPos.m_123171_(p.m_123343_())));
    }

    /** The bounding box of a section set, or {@code null} for an empty one. */
    static AABB box(java.util.Set<Long> zone) {
        if (zone.isEmpty()) return null;
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, z0 = Integer.MAX_VALUE;
        int x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE, z1 = Integer.MIN_VALUE;
        for (long s : zone) {
            int x = SectionPos.m_123213_(s), y = SectionPos.m_123225_(s), z = SectionPos.m_123230_(s);
            x0 = Math.min(x0, x); y0 = Math.min(y0, y); z0 = Math.min(z0, z);
            x1 = Math.max(x1, x); y1 = Math.max(y1, y); z1 = Math.max(z1, z);
        }
        // The box spans whole sections, with the maximum edge exclusive. For example, sections
        // 2..3 on x give blocks 32 to 64.
        return new AABB(x0 * 16, y0 * 16, z0 * 16, (x1 + 1) * 16, (y1 + 1) * 16, (z1 + 1) * 16);
    }

    /** Every living villager standing inside the zone. One box scan, then a set test. */
    static List<Villager> villagers(ServerLevel l, java.util.Set<Long> zone) {
        var box = box(zone);
        if (box == null) return List.of();
        return l.m_6443_(Villager.class, box,
                v -> v.m_6084_() && contains(zone, v.m_20183_()));
    }

    /**
     * The beds and acquirable job sites standing inside the zone, as {@code {homes, jobsites}}.
     * Only loaded chunks the zone touches are searched.
     */
    static int[] homesAndJobs(ServerLevel l, java.util.Set<Long> zone) {
        int beds = 0, jobs = 0;
        var chunks = new HashSet<Long>();
        for (long s : zone) chunks.add(ChunkPos.m_45589_(SectionPos.m_123213_(s), SectionPos.m_123230_(s)));
        var poi = l.m_8904_();
        for (long c : chunks) {
            var pos = new ChunkPos(c);
            // Unloaded chunks are skipped, so the counts cover only the loaded part of the zone.
            if (!l.m_7232_(pos.f_45578_, pos.f_45579_)) continue;
            for (var r : poi.m_27117_(h -> true, pos, PoiManager.Occupancy.ANY).toList()) {
                // Points of interest found in a chunk the zone touches can still lie in a section
                // of that chunk outside the zone.
                if (!contains(zone, r.m_27257_())) continue;
                // A bed is checked first, so a bed is never also counted as a job site.
                if (r.m_218018_().m_203565_(net.minecraft.world.entity.ai.village.poi.PoiTypes.f_218060_))
                    beds++;
                else if (r.m_218018_().m_203656_(PoiTypeTags.f_215875_))
                    jobs++;
            }
        }
        return new int[]{beds, jobs};
    }
}
