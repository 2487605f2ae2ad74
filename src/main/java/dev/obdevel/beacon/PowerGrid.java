package dev.obdevel.beacon;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The kinetic power network.
 *
 * Every 10 ticks per level: poles joined by links form networks (union-find over pole
 * positions). The dynamos sitting directly beneath a network's poles that turn at or
 * above the minimum speed split the network's summed demand evenly, and the network
 * runs unless one of them is overstressed. Each dynamo gets the network's summary.
 * Turrets join the network of the nearest pole whose aura covers them, shock boxes
 * join through a pole's link. Every box drains each pass, and a charged box energizes
 * the barbed wire connected to it.
 */
final class PowerGrid {
    private PowerGrid() {}

    /**
     * Grids are held weakly by level, so an unloaded level's grid can be dropped without explicit
     * cleanup.
     */
    private static final Map<ServerLevel, Grid> GRIDS = new WeakHashMap<>();

    /** What the grid asks of anything drawing power. Turrets and boxes implement it. */
    interface Consumer {
        /** Stress this consumer puts on the network. */
        float stress();

        /** Whether the network feeding this consumer is running this pass. */
        void power(boolean on);

        /** The network's average speed. */
        default void speed(float speed) {}
    }

    /** One network's state this pass. */
    record Summary(int dynamos, int turning, float rpm, float demand, boolean running,
                   boolean overstressed, int turrets, int boxes, float su) {}

    /**
     * Per-level registry. Positions are added freely and pruned during the next tick once they are
     * unloaded or no longer hold the expected block entity.
     */
    static final class Grid {
        final Set<BlockPos> poles = new HashSet<>();
        /** Every registered turret position. */
        final Set<BlockPos> turrets = new HashSet<>();
        final Set<BlockPos> boxes = new HashSet<>();

        /** Last pass's live wire and dynamos, diffed against this pass's. */
        Set<BlockPos> live = new HashSet<>();
        /**
         * Replaced wholesale each pass so that dynamos that have left a pole can be found and
         * reset next pass.
         */
        Set<BlockPos> dynamos = new HashSet<>();

        /** Network summaries from the last pass, keyed by pole position. */
        final Map<BlockPos, Summary> summaries = new HashMap<>();
    }

    static Grid of(ServerLevel level) {
        return GRIDS.computeIfAbsent(level, l -> new Grid());
    }

    static void joinPole(ServerLevel level, BlockPos pos) {
        // Stored as an immutable copy so a mutable position passed in cannot change inside the set
        // after hashing.
        of(level).poles.add(pos.m_7949_());
    }

    static void joinTurret(ServerLevel level, BlockPos pos) {
        of(level).turrets.add(pos.m_7949_());
    }

    static void joinBox(ServerLevel level, BlockPos pos) {
        of(level).boxes.add(pos.m_7949_());
    }

    /** The last pass's summary for the network of this pole, else null. */
    static Summary summary(ServerLevel level, BlockPos pole) {
        // Keyed by every pole of a network, so any pole of the same network returns the same
        // summary. Null before the first pass or once the pole has dropped out.
        return of(level).summaries.get(pole);
    }

    /** The nearest pole whose aura covers {@code at}, else null. */
    static BlockPos poleFor(ServerLevel level, BlockPos at) {
        BlockPos best = null;
        // Ties keep the first pole found, which depends on set iteration order.
        double nearest = Double.MAX_VALUE;
        for (BlockPos pole : of(level).poles) {
            if (!PowerKit.inAura(pole, at)) {
                continue;
            }
            double dist = pole.m_123331_(at);
            if (dist < nearest) {
                nearest = dist;
                best = pole;
            }
        }
        return best;
    }

    /**
     * Precondition: pos and every parent on its chain are keys of the map, otherwise the get
     * returns null and the loop throws.
     */
    private static BlockPos find(Map<BlockPos, BlockPos> parent, BlockPos pos) {
        BlockPos root = pos;
        while (!parent.get(root).equals(root)) {
            root = parent.get(root);
        }
        // path compression — every visited node hops straight to the root
        for (BlockPos cur = pos; !cur.equals(root); ) {
            BlockPos next = parent.get(cur);
            parent.put(cur, root);
            cur = next;
        }
        return root;
    }

    static void tick(ServerLevel level) {
        Grid g = GRIDS.get(level);
        if (g == null) {
            return;
        }
        // prune + load: positions that are unloaded or no longer poles fall out
        HashMap<BlockPos, PowerPoles.PoleEntity> poles = new HashMap<>();
        Iterator<BlockPos> pi = g.poles.iterator();
        while (pi.hasNext()) {
            BlockPos pos = pi.next();
            // Loaded is checked first so that looking up the block entity never forces a chunk to
            // load.
            if (level.m_46749_(pos)
                    && level.m_7702_(pos) instanceof PowerPoles.PoleEntity pe) {
                poles.put(pos, pe);
            } else {
                pi.remove();
            }
        }

        // union-find over the live links; both endpoints must still be poles
        HashMap<BlockPos, BlockPos> parent = new HashMap<>();
        for (BlockPos p : poles.keySet()) {
            parent.put(p, p);
        }
        for (Map.Entry<BlockPos, PowerPoles.PoleEntity> e : poles.entrySet()) {
            for (BlockPos link : e.getValue().links) {
                // Links to positions that are not live poles this pass are ignored, so a stale
                // link never merges networks.
                if (poles.containsKey(link)) {
                    BlockPos ra = find(parent, e.getKey());
                    BlockPos rb = find(parent, link);
                    if (!ra.equals(rb)) {
                        // Union by re-rooting ra under rb. Links are often stored on both ends;
                        // the second one finds equal roots and does nothing.
                        parent.put(ra, rb);
                    }
                }
            }
        }

        // classify + share
        record Net(List<PowerKit.Dynamo> dynamos, List<Consumer> consumers, List<PowerPoles.PoleEntity> poles,
                int[] counts) {}
        HashMap<BlockPos, Net> nets = new HashMap<>();
        HashSet<BlockPos> dynamos = new HashSet<>();
        for (Map.Entry<BlockPos, PowerPoles.PoleEntity> e : poles.entrySet()) {
            // Every pole gets a net, so later lookups by a pole's root never return null.
            Net net = nets.computeIfAbsent(find(parent, e.getKey()),
                    r -> new Net(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new int[2]));
            net.poles.add(e.getValue());
            // the dynamo is whoever sits directly beneath a pole
            if (level.m_7702_(e.getKey().m_7495_()) instanceof PowerKit.Dynamo dyn) {
                net.dynamos.add(dyn);
                dynamos.add(e.getKey().m_7495_());
            }
        }
        // dynamos no longer beneath a pole get zero demand and a cleared read-out
        for (BlockPos d : g.dynamos) {
            // Only loaded dynamos are reset. An unloaded one keeps its old demand until a later
            // pass finds it loaded.
            if (!dynamos.contains(d)
                    && level.m_46749_(d)
                    && level.m_7702_(d) instanceof PowerKit.Dynamo dyn) {
                dyn.demand(0f);
                dyn.report(null);
            }
        }
        g.dynamos = dynamos;
        // boxes linked from a pole join that pole's network, each box once
        HashSet<BlockPos> fed = new HashSet<>();
        for (Map.Entry<BlockPos, PowerPoles.PoleEntity> e : poles.entrySet()) {
            for (BlockPos link : e.getValue().links) {
                if (!g.boxes.contains(link) || !level.m_46749_(link)) {
                    continue;
                }
                // fed.add is evaluated only after the type check, so a box linked from several
                // poles is counted on the first pole's network only.
                if (level.m_7702_(link) instanceof ShockBoxes.BoxEntity box && fed.add(link)) {
                    Net net = nets.get(find(parent, e.getKey()));
                    net.consumers.add(box);
                    net.counts[1]++;
                }
            }
        }
        // every registered turret that isn't a box joins the network of its nearest pole
        java.util.Iterator<BlockPos> ti = g.turrets.iterator();
        while (ti.hasNext()) {
            BlockPos pos = ti.next();
            // Boxes found in the turret set are removed from it, so they are powered only through
            // links and never twice.
            if (!level.m_46749_(pos)
                    || !(level.m_7702_(pos) instanceof Consumer consumer)
                    || consumer instanceof ShockBoxes.BoxEntity) {
                ti.remove();
                continue;
            }
            BlockPos best = null;
            double nearest = Double.MAX_VALUE;
            // Searches this pass's loaded poles rather than g.poles, so the chosen pole is always
            // a key in parent.
            for (BlockPos pole : poles.keySet()) {
                if (!PowerKit.inAura(pole, pos)) continue;
                double dist = pole.m_123331_(pos);
                if (dist < nearest) { nearest = dist; best = pole; }
            }
            if (best == null) {
                // no pole in reach: unpowered and still
                consumer.speed(0f); consumer.power(false); continue;
            }
            Net n = nets.get(find(parent, best));
            n.consumers.add(consumer);
            // Only turrets are counted; other consumers still add stress but are not counted.
            if (consumer instanceof Turrets.TurretEntity) n.counts[0]++;
        }
        Iterator<BlockPos> bi = g.boxes.iterator();
        while (bi.hasNext()) {
            BlockPos pos = bi.next();
            if (!level.m_46749_(pos)
                    || !(level.m_7702_(pos) instanceof ShockBoxes.BoxEntity box)) {
                bi.remove();
                continue;
            }
            // Boxes not linked from any pole are switched off explicitly, because nothing else
            // would update them this pass.
            if (!fed.contains(pos)) {
                box.power(false);
            }
        }

        // share each network's demand among its turning dynamos
        g.summaries.clear();
        for (Net net : nets.values()) {
            float demand = 0f;
            for (Consumer c : net.consumers) {
                demand += c.stress();
            }
            List<PowerKit.Dynamo> turning = net.dynamos.stream()
                    .filter(d -> d.rpm() >= PowerKit.MIN_RPM)
                    .toList();
            // Overstress is only checked on turning dynamos; a still dynamo cannot stop the
            // network.
            boolean overstressed = turning.stream().anyMatch(PowerKit.Dynamo::overstressed);
            boolean running = PowerKit.running(turning.size(), overstressed);
            // Example: demand 24 across 3 turning dynamos gives each a share of 8. Still dynamos
            // get 0.
            float per = PowerKit.share(demand, turning.size());
            for (PowerKit.Dynamo d : net.dynamos) {
                d.demand(turning.contains(d) ? per : 0f);
            }
            double rpmSum = turning.stream().mapToDouble(PowerKit.Dynamo::rpm).sum();
            float avg = PowerKit.speed(rpmSum, turning.size());
            // every consumer on the network gets the average speed and the running state
            for (Consumer c : net.consumers) {
                c.speed(avg);
                c.power(running);
            }
            // Example: a share of 8 with turning speeds of 64 and 32 (sum 96) gives 768 SU.
            float su = PowerKit.su(per, rpmSum);
            Summary summary = new Summary(net.dynamos.size(), turning.size(), avg, demand,
                    running, overstressed, net.counts[0], net.counts[1], su);
            // every dynamo on the network gets the summary, even the ones below minimum speed
            for (PowerKit.Dynamo d : net.dynamos) {
                d.report(summary);
            }
            for (PowerPoles.PoleEntity p : net.poles) {
                p.live(running);
                g.summaries.put(p.m_58899_(), summary);
            }
        }

        // discharge: every box drains each pass, and a charged one energizes up to 15
        // barbed wire blocks connected to it horizontally and vertically
        HashSet<BlockPos> live = new HashSet<>();
        // Runs after sharing, so a box powered this pass drains and is tested for charge against
        // that state.
        for (BlockPos pos : g.boxes) {
            if (!(level.m_7702_(pos) instanceof ShockBoxes.BoxEntity box)) {
                continue;
            }
            // Drains by GRID_TICKS because a pass stands for that many ticks.
            box.drain(PowerKit.GRID_TICKS);
            if (box.charged()) {
                // Each box spreads separately, so overlapping areas count toward each box's limit
                // of 15 but appear once in the set.
                live.addAll(spread(box.links,
                        p -> level.m_46749_(p) && level.m_8055_(p).m_60734_() instanceof DefenseWalls.BarbedWire,
                        PowerKit.SHOCK_REACH));
            }
        }
        // energize this pass's wire
        for (BlockPos wire : live) {
            // Wire that is already powered is skipped by setLive, so no block update is sent.
            setLive(level, wire, true);
        }
        // de-energize wire that was live last pass but isn't now
        for (BlockPos wire : g.live) {
            if (!live.contains(wire)) {
                setLive(level, wire, false);
            }
        }
        // Replaced only after the diff, because the old set is what tells which wire to turn off.
        g.live = live;
    }

    /** BFS from {@code starts} over horizontal and vertical neighbours accepted by
     *  {@code connects}; stops once {@code max} positions are found. */
    static List<BlockPos> spread(Collection<BlockPos> starts, Predicate<BlockPos> connects, int max) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>(starts);
        HashSet<BlockPos> seen = new HashSet<>();
        ArrayList<BlockPos> out = new ArrayList<>();
        // The limit counts accepted blocks only. Rejected neighbours can still fill the queue, but
        // they never count toward max.
        while (!queue.isEmpty() && out.size() < max) {
            BlockPos pos = queue.poll();
            // Start positions themselves must pass connects, so a link that is not wire adds
            // nothing.
            if (!seen.add(pos) || !connects.test(pos)) {
                continue;
            }
            out.add(pos);
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                queue.add(pos.m_121945_(dir));
            }
            queue.add(pos.m_7494_());
            queue.add(pos.m_7495_());
        }
        return out;
    }

    private static void setLive(ServerLevel level, BlockPos pos, boolean on) {
        if (!level.m_46749_(pos)) {
            return;
        }
        BlockState state = level.m_8055_(pos);
        if (state.m_60734_() instanceof DefenseWalls.BarbedWire
                && state.m_61143_(DefenseWalls.BarbedWire.POWERED) != on) {
            // Flag 3 notifies neighbours and sends the change to clients. The check above avoids a
            // rewrite when the state already matches.
            level.m_7731_(pos, state.m_61124_(DefenseWalls.BarbedWire.POWERED, on), 3);
        }
    }

    /** Is this wire passing current right now? */
    static boolean liveNow(ServerLevel level, BlockPos pos) {
        Grid g = GRIDS.get(level);
        // Reflects the last completed pass, not wire states set since then.
        return g != null && g.live.contains(pos);
    }

    static final class GridEvents {
        @SubscribeEvent
        public void gridTick(TickEvent.LevelTickEvent e) {
            // Runs once per GRID_TICKS game ticks, at the end of a server tick. Level time modulo
            // 10 means every level passes on the same ticks.
            if (e.phase != TickEvent.Phase.END
                    || !(e.level instanceof ServerLevel level)
                    || level.m_46467_() % PowerKit.GRID_TICKS != 0) {
                return;
            }
            PowerGrid.tick(level);
        }
    }
}
