package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Pure arithmetic for the supply system: allocation of supply to demand, merging of pull reports
 * and timing checks. No Minecraft types and no state.
 */
final class SupplyRules {

    private SupplyRules() {}

    /** Base cost of drawing from a source with a positive tier. */
    static final long HUB_UNIT = 1_000_000L;

    /** Cost per unit drawn from a source of the given tier; tiers of zero or below cost nothing. */
    static long weight(int tier) {
        // Every positive tier costs at least HUB_UNIT, so any source with tier zero or below is
        // drained first, and among positive tiers the lower tier wins by one per unit.
        return tier <= 0 ? 0 : HUB_UNIT + tier;
    }

    /**
     * Result of an allocation. {@code taken} rows are sources, columns are demands; {@code got} is
     * what each demand received, and {@code payable} is true only when every demand was met in full.
     */
    record Allocation(int[][] taken, int[] got, boolean payable) {
        int from(int hub) {
            int n = 0;
            for (int v : taken[hub]) n += v;
            return n;
        }
    }

    /**
     * Min-cost max-flow from sources to demands. Source costs follow {@link #weight}; a source may
     * pay a demand only where {@code accepts} allows it. Any non-positive demand yields an empty,
     * unpayable allocation, and no demands at all yields an empty, payable one.
     */
    static Allocation allocate(int[] supply, int[] tier, int[] demand, boolean[][] accepts) {
        int hubs = supply.length, customers = demand.length;
        int[][] taken = new int[hubs][customers];
        int[] got = new int[customers];
        // Every demand must be positive; a zero or negative entry rejects the whole request
        // instead of being skipped.
        boolean valid = customers > 0;
        for (int d : demand) if (d <= 0) valid = false;
        if (!valid) return new Allocation(taken, got, customers == 0);
        // Node 0 is the source, nodes 1..hubs are sources of supply, the next nodes are demands,
        // and the last node is the sink.
        int source = 0, sink = hubs + customers + 1, n = hubs + customers + 2;
        Graph g = new Graph(n);
        int[] supplyEdge = new int[hubs];
        int[][] payEdge = new int[hubs][customers];
        for (int h = 0; h < hubs; h++) {
            // Negative supply is clamped to zero capacity; the edge cost applies the tier weight
            // once per unit drawn.
            supplyEdge[h] = g.add(source, 1 + h, Math.max(0, supply[h]), weight(tier[h]));
            // Pairs that are not accepted keep -1 so the flow readout below skips them.
            for (int c = 0; c < customers; c++) payEdge[h][c] = accepts[h][c]
                ? g.add(1 + h, 1 + hubs + c, Math.max(0, supply[h]), 0) : -1;
        }
        long totalDemand = 0;
        for (int c = 0; c < customers; c++) {
            g.add(1 + hubs + c, sink, demand[c], 0);
            totalDemand += demand[c];
        }
        long pushed = g.minCostMaxFlow(source, sink);
        for (int h = 0; h < hubs; h++) for (int c = 0; c < customers; c++) if (payEdge[h][c] >= 0) {
            taken[h][c] = g.flow(payEdge[h][c]);
            got[c] += taken[h][c];
        }
        // Payable only when flow equals the summed demand; a partial fill still reports what each
        // demand got.
        return new Allocation(taken, got, pushed == totalDemand);
    }

    /** Residual graph; each edge is stored next to its reverse edge as {to, residual, capacity}. */
    private static final class Graph {
        final int n; final List<int[]> edges = new ArrayList<>();
        final List<List<Integer>> out = new ArrayList<>(); final List<Long> cost = new ArrayList<>();
        Graph(int n) { this.n = n; for (int i = 0; i < n; i++) out.add(new ArrayList<>()); }
        int add(int from, int to, int capacity, long c) {
            int id = edges.size();
            edges.add(new int[]{to, capacity, capacity}); cost.add(c); out.get(from).add(id);
            // The reverse edge sits at id + 1, so id ^ 1 always finds an edge's partner because
            // ids start even.
            edges.add(new int[]{from, 0, 0}); cost.add(-c); out.get(to).add(id + 1);
            return id;
        }
        int flow(int edge) { return edges.get(edge)[2] - edges.get(edge)[1]; }
        long minCostMaxFlow(int source, int sink) {
            long totalFlow = 0;
            while (true) {
                // Bellman-Ford shortest path over the residual graph
                long[] dist = new long[n]; Arrays.fill(dist, Long.MAX_VALUE); dist[source] = 0;
                int[] via = new int[n]; Arrays.fill(via, -1);
                boolean changed = true;
                // Bellman-Ford tolerates the negative costs of reverse edges; n rounds suffice for
                // paths of up to n - 1 edges, and it stops early once nothing changes.
                for (int round = 0; round < n && changed; round++) {
                    changed = false;
                    for (int u = 0; u < n; u++) if (dist[u] != Long.MAX_VALUE) for (int e : out.get(u)) {
                        var edge = edges.get(e); if (edge[1] <= 0) continue;
                        long d = dist[u] + cost.get(e);
                        if (d < dist[edge[0]]) { dist[edge[0]] = d; via[edge[0]] = e; changed = true; }
                    }
                }
                if (dist[sink] == Long.MAX_VALUE) break;
                int units = Integer.MAX_VALUE;
                // The walk back follows the reverse edge's target to reach each edge's start; the
                // path's smallest residual is how much can be pushed.
                for (int v = sink; v != source; v = edges.get(via[v] ^ 1)[0])
                    units = Math.min(units, edges.get(via[v])[1]);
                for (int v = sink; v != source; v = edges.get(via[v] ^ 1)[0]) {
                    edges.get(via[v])[1] -= units; edges.get(via[v] ^ 1)[1] += units;
                }
                totalFlow += units;
            }
            return totalFlow;
        }
    }

    /** A pulled item key and its count. */
    record Pulled(String key, int count) {}

    /**
     * Adds {@code more} into {@code running} by key, keeping first-seen order. Non-positive counts in
     * {@code more} are ignored.
     */
    static List<Pulled> merge(List<Pulled> running, List<Pulled> more) {
        LinkedHashMap<String, Integer> by = new LinkedHashMap<>();
        for (Pulled p : running) by.merge(p.key(), p.count(), Integer::sum);
        // Entries already in running are kept even if not positive; only new ones are filtered.
        for (Pulled p : more) if (p.count() > 0) by.merge(p.key(), p.count(), Integer::sum);
        ArrayList<Pulled> out = new ArrayList<>();
        by.forEach((k, n) -> out.add(new Pulled(k, n)));
        return out;
    }

    /** Sentinel for "never checked". */
    static final long NEVER = Long.MIN_VALUE;

    /** Ticks between rechecks. */
    static final int ZONE_CHECK_TICKS = 20;

    /** A recheck is due if never checked, if the clock went backwards, or once the interval has passed. */
    static boolean recheck(long checkedAt, long now) {
        // A clock that moved backwards forces a recheck rather than waiting, e.g. checked at 100,
        // now 50, is due.
        return checkedAt == NEVER || now < checkedAt || now - checkedAt >= ZONE_CHECK_TICKS;
    }

    /** Maximum gap in ticks for two events to count as one run. */
    static final int MERGE_TICKS = 40;

    /** Two events are one run while the later lands within {@code MERGE_TICKS} of the one before. */
    static boolean sameRun(long lastTick, long now) {
        // The gap is inclusive: events 40 ticks apart are one run, 41 apart start a new one.
        return now - lastTick <= MERGE_TICKS;
    }

    static boolean due(long lastTick, long now) {
        return !sameRun(lastTick, now);
    }

    /** How many names a receipt carries before it counts rather than lists. */
    static final int NAMED = 3;

    /** The receipt shape: the kinds worth naming, and how many more there were. */
    record Line(List<Pulled> named, int more) {}

    static Line line(List<Pulled> items) {
        ArrayList<Pulled> named = new ArrayList<>();
        // The first three positive entries are named in list order; the remaining positive kinds
        // are only counted, e.g. five kinds give three names and 2 more.
        for (Pulled p : items) if (p.count() > 0 && named.size() < NAMED) named.add(p);
        int kinds = 0;
        for (Pulled p : items) if (p.count() > 0) kinds++;
        return new Line(named, kinds - named.size());
    }
}
