package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;

// Temporary raider bridges. Every placed block is recorded in the campaign ledger
// together with the state it replaced, and is restored once the raid phase ends.
final class RaidBridges {
    private RaidBridges() {}

    // Scan distance, edge window, rows per job, ledger ceiling, ticks between
    // placements and ticks without progress before a job is abandoned.
    static final int LOOK = 12;
    static final int EDGE = 3;
    static final int MAX_LENGTH = 24;
    static final int LIMIT = 384;
    static final int PLACE_TICKS = 8;
    static final int STALL_TICKS = 60;
    // Maximum distance from a mob to a line entrance for that line to be reused.
    static final int REUSE_RANGE = 16;
    // Furthest step a line may reach.
    static final int LINE_MAX = MAX_LENGTH * 4;
    // How far past a line's entrance, along its axis, a mob may stand and still reuse it.
    static final double NEAR_SIDE = 2.0;

    // Shortest drop treated as a gap to bridge rather than a step down.
    static final int CHASM = 3;

    enum Floor {
        SOLID,
        FLUID,
        AIR
    }

    // Finds the first non-solid floor step within the edge window. Fluid or a
    // deep drop qualifies directly; a drop with a landing, while the goal lies
    // well below, qualifies only if solid floor follows further along the scan.
    // Returns the step, or -1.
    static int edge(boolean[] wall, Floor[] floor, int[] fall, double targetRise) {
        // g must be at most EDGE, so a gap further ahead never starts a bridge even though the
        // scan covered it.
        for (int g = 1; g < floor.length && g <= EDGE; g++) {
            if (wall[g]) return -1;
            if (floor[g] == Floor.SOLID) continue;
            // A short drop is just a step down.
            if (floor[g] == Floor.AIR && fall[g] < CHASM) return -1;
            // Reached only for an air drop of at least CHASM with a landing, since fall is
            // Integer.MAX_VALUE when fluid was met. The negated comparison also treats a NaN rise
            // as the goal lying below.
            if (floor[g] != Floor.FLUID && fall[g] != Integer.MAX_VALUE
                    && !(targetRise >= -1.0)) {
                // Any wall before solid floor further along means the far side cannot be reached,
                // so no edge is reported.
                for (int i = g + 1; i < floor.length; i++) {
                    if (wall[i]) return -1;
                    if (floor[i] == Floor.SOLID) return g;
                }
                return -1;
            }
            return g;
        }
        return -1;
    }

    // The dominant horizontal axis towards the goal, as a unit step.
    static int[] axis(double dx, double dz) {
        if (Math.abs(dx) < 1.0E-6 && Math.abs(dz) < 1.0E-6) return new int[] {0, 0};
        return Math.abs(dx) >= Math.abs(dz)
                ? new int[] {(int) Math.signum(dx), 0}
                : new int[] {0, (int) Math.signum(dz)};
    }

    // Lateral cells occupied by this entity, centred at zero.
    static int[] widths(float bbWidth) {
        // The 0.01 margin stops an exact width such as 2.0 from rounding up to 3. For example, 0.6
        // gives {0}, 1.4 gives {0, 1} and 2.5 gives {-1, 0, 1}. An odd count is centred and an
        // even count leans to the positive side.
        int w = Math.max(1, (int) Math.ceil(bbWidth - 0.01));
        int[] out = new int[w];
        for (int i = 0; i < w; i++) out[i] = i - (w - 1) / 2;
        return out;
    }

    record Plan(BlockPos start, int dx, int dz, int floorY, int[] widths) {
        // The cell `step` rows along the axis and `side` cells across it.
        BlockPos cell(int step, int side) {
            // side is applied only on the axis across the line, so one cell method serves both x
            // and z lines. floorY is fixed, which keeps every row level.
            return new BlockPos(start.m_123341_() + dx * step + (dz != 0 ? side : 0), floorY,
                    start.m_123343_() + dz * step + (dx != 0 ? side : 0));
        }
    }

    // A planned bridge shared by every raider that can reuse it.
    static final class Line {
        final Plan plan;
        // Furthest step known to be planked.
        int length;
        // Set when the next cell could not be opened, i.e. the far side was reached.
        boolean landed;

        Line(Plan plan) {
            this.plan = plan;
        }

        BlockPos entrance() {
            return plan.cell(0, 0);
        }
    }

    /**
     * Shared by every mob and level in the process and never saved; forget() is the only thing
     * that resets it. Placed blocks are tracked separately in campaign.bridges.
     */
    private static final List<Line> LINES = new ArrayList<>();

    static List<Line> lines() {
        return LINES;
    }

    static void forget() {
        LINES.clear();
    }

    // Cost of reusing a line: the distance to its entrance, or -1 when the line
    // is too far, too narrow, already behind the mob, or points away from the goal.
    static double reuseCost(double toEntrance, double along, int width, int lineWidth,
                            int dx, int dz, double goalDx, double goalDz) {
        if (toEntrance > REUSE_RANGE || lineWidth < width) return -1.0;
        if (along > NEAR_SIDE) return -1.0;
        // A line is rejected when its direction has a zero or negative dot product with the
        // entrance-to-goal vector.
        return dx * goalDx + dz * goalDz > 0.0 ? toEntrance : -1.0;
    }

    static boolean plank(ServerLevel level, BlockPos pos) {
        return level.m_46805_(pos) && level.m_8055_(pos).m_60713_(ObdeVel.RAIDER_BRIDGE.get());
    }

    // The cheapest reusable line for this mob. Lines whose first plank is gone
    // are dropped once that cell is loaded; ties keep the earlier line.
    static Line nearest(ServerLevel level, Mob mob, Vec3 goal, int floorY) {
        Line best = null;
        double cost = Double.MAX_VALUE;
        int width = widths(mob.m_20205_()).length;
        for (var it = LINES.iterator(); it.hasNext();) {
            var line = it.next();
            var plan = line.plan;
            // A line whose first plank has vanished in a loaded chunk is discarded. While that
            // cell is unloaded the line is kept but skipped, since its state is unknown.
            if (line.length > 0 && !plank(level, plan.cell(1, 0))) {
                if (level.m_46805_(plan.cell(1, 0))) it.remove();
                continue;
            }
            // Only lines within one level of the mob's floor are candidates.
            if (Math.abs(plan.floorY() - floorY) > 1) continue;
            var entrance = line.entrance();
            double ex = entrance.m_123341_() + 0.5 - mob.m_20185_();
            double ez = entrance.m_123343_() + 0.5 - mob.m_20189_();
            double c = reuseCost(Math.sqrt(ex * ex + ez * ez),
                    -(ex * plan.dx() + ez * plan.dz()), width,
                    plan.widths().length, plan.dx(), plan.dz(),
                    goal.f_82479_ - (entrance.m_123341_() + 0.5),
                    goal.f_82481_ - (entrance.m_123343_() + 0.5));
            if (c >= 0.0 && c < cost) {
                cost = c;
                best = line;
            }
        }
        return best;
    }

    // Number of blocks a mob must swim towards the goal before standable ground,
    // measured at the fluid surface above its feet; 32 when none is found.
    static int swim(ServerLevel level, Mob mob, Vec3 goal) {
        var feet = mob.m_20183_();
        int surface = feet.m_123342_();
        // Climbs up to 32 cells from the feet to the first cell without fluid, and measures the
        // crossing at that height.
        while (surface < feet.m_123342_() + 32 && !level.m_6425_(new BlockPos(
                feet.m_123341_(), surface, feet.m_123343_())).m_76178_()) surface++;
        double dx = goal.f_82479_ - mob.m_20185_(), dz = goal.f_82481_ - mob.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1.0) return 0;
        for (int i = 1; i <= 32; i++) {
            // Reaching the goal's distance before finding ground counts as arriving.
            if (i >= len) return i;
            int x = Mth.m_14107_(mob.m_20185_() + dx / len * i);
            int z = Mth.m_14107_(mob.m_20189_() + dz / len * i);
            // Unloaded terrain counts as no landing found.
            if (!level.m_46805_(new BlockPos(x, surface, z))) break;
            for (int y = surface - 1; y <= surface + 1; y++)
                if (standable(level, new BlockPos(x, y, z))) return i;
        }
        return 32;
    }

    // A dry cell with two blocks of headroom above a dry solid floor.
    private static boolean standable(ServerLevel level, BlockPos pos) {
        if (!level.m_6425_(pos).m_76178_()) return false;
        if (wall(level, pos) || wall(level, pos.m_7494_())) return false;
        var below = pos.m_7495_();
        // The floor must also be dry, so a waterlogged solid block is not treated as a landing.
        return wall(level, below) && level.m_6425_(below).m_76178_();
    }

    // The live target if there is one, otherwise the beacon.
    static Vec3 goal(CampaignData campaign, Mob mob) {
        var t = mob.m_5448_();
        return t != null && t.m_6084_() ? t.m_20182_() : Vec3.m_82539_(campaign.beacon);
    }

    // A block with a collision shape.
    static boolean wall(ServerLevel level, BlockPos pos) {
        return !level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    // Scans ahead of a grounded mob along its axis to the goal and returns a line
    // to build or reuse, or null when no bridge is needed or allowed.
    static Line plan(ServerLevel level, CampaignData campaign, Mob mob) {
        if (!mob.m_20096_() || mob.m_20069_() || mob.m_20077_()) return null;
        Vec3 goal = goal(campaign, mob);
        int[] step = axis(goal.f_82479_ - mob.m_20185_(), goal.f_82481_ - mob.m_20189_());
        if (step[0] == 0 && step[1] == 0
                || Math.abs(goal.f_82479_ - mob.m_20185_())
                + Math.abs(goal.f_82481_ - mob.m_20189_()) < 2.0) return null;
        // Floor row under the feet. The 0.5 offset keeps a mob standing on a slab-height surface
        // on the correct block.
        int floorY = Mth.m_14107_(mob.m_20186_() - 0.5);
        var start = new BlockPos(mob.m_146903_(), floorY, mob.m_146907_());
        boolean[] wall = new boolean[LOOK + 1];
        Floor[] floor = new Floor[LOOK + 1];
        int[] fall = new int[LOOK + 1];
        // Each scanned cell is indexed from 1, so index 0 of wall, floor and fall stays unused;
        // edge() also starts at 1.
        for (int i = 1; i <= LOOK; i++) {
            var cell = start.m_7918_(step[0] * i, 0, step[1] * i);
            if (!level.m_46805_(cell)) return null;
            // Blocked headroom in the two cells above the floor.
            wall[i] = wall(level, cell.m_7494_()) || wall(level, cell.m_6630_(2));
            var state = level.m_8055_(cell);
            // Fluid counts only in a cell without collision. A waterlogged solid block is SOLID.
            if (!state.m_60819_().m_76178_() && state.m_60812_(level, cell).m_83281_())
                floor[i] = Floor.FLUID;
            else if (!state.m_60812_(level, cell).m_83281_())
                floor[i] = Floor.SOLID;
            else {
                floor[i] = Floor.AIR;
                fall[i] = fall(level, cell);
            }
            // Within the edge window, a wall or a short drop ends the scan.
            if (i <= EDGE && (wall[i] || floor[i] == Floor.AIR
                    && fall[i] < CHASM)) break;
            // Solid ground across the whole edge window: nothing to bridge.
            if (i == EDGE && floor[1] == Floor.SOLID && floor[2] == Floor.SOLID
                    && floor[3] == Floor.SOLID) return null;
        }
        int g = edge(wall, floor, fall, goal.f_82480_ - mob.m_20186_());
        if (g < 0) return null;

        // An existing line is preferred over starting a new one.
        Line used = nearest(level, mob, goal, floorY);
        if (used != null) return used;
        // The ledger ceiling is checked only for new lines, so an existing line can still be
        // returned when the ledger is full. work() enforces the limit per row.
        if (campaign.bridges.size() >= LIMIT) return null;
        // The entrance is the last solid cell before the gap at step g, so cell(1, 0) is the first
        // cell to plank.
        var line = new Line(new Plan(start.m_7918_(step[0] * (g - 1), 0,
                step[1] * (g - 1)), step[0], step[1], floorY, widths(mob.m_20205_())));
        LINES.add(line);
        return line;
    }

    // Depth of the drop below an open floor cell: the number of empty cells above
    // the first solid one, at most 8, or Integer.MAX_VALUE when fluid is met first.
    private static int fall(ServerLevel level, BlockPos floor) {
        for (int n = 1; n <= 8; n++) {
            var pos = floor.m_6625_(n - 1);
            var state = level.m_8055_(pos);
            // Fluid is tested before collision, so a waterlogged solid block also counts as fluid.
            if (!state.m_60819_().m_76178_()) return Integer.MAX_VALUE;
            if (!state.m_60812_(level, pos).m_83281_()) return n - 1;
        }
        return 8;
    }

    // Whether a plank may be placed here: loaded, no block entity, not part of the
    // beacon, and air, liquid, or a replaceable or fluid-holding cell without collision.
    static boolean open(ServerLevel level, BlockPos pos) {
        if (!level.m_46805_(pos) || level.m_7702_(pos) != null
                || DefenseStructures.beacon(level, pos)) return false;
        var state = level.m_8055_(pos);
        // Liquid blocks always pass. Other collision-free cells pass only if replaceable or
        // holding fluid.
        return state.m_60795_() || state.m_60734_() instanceof LiquidBlock
                || state.m_60812_(level, pos).m_83281_()
                && (state.m_247087_() || !state.m_60819_().m_76178_());
    }

    // Advances one bridging job: walks the mob to the last laid row, skips rows
    // that are already planked, then lays one row every PLACE_TICKS. Returns
    // false once the job should end.
    static boolean work(ServerLevel level, CampaignData campaign, Mob mob,
                        RaidDigging.Job job, long now) {
        var line = job.bridge;
        var plan = line.plan;
        // The best distance is reset whenever the job moves to a new row, so progress is measured
        // against the current row only.
        if (job.target != job.step) {
            job.target = job.step;
            job.best = Double.MAX_VALUE;
        }
        var last = plan.cell(job.step - 1, 0);
        double x = last.m_123341_() + 0.5, z = last.m_123343_() + 0.5;
        // The largest axis offset is used, so the mob must be within 0.4 on both x and z.
        double off = Math.max(Math.abs(mob.m_20185_() - x), Math.abs(mob.m_20189_() - z));
        if (off > 0.4) {
            // Getting closer counts as progress; standing still too long ends the job.
            if (off < job.best - 0.5) {
                job.best = off;
                job.moved = now;
            }
            // The first approach uses the navigator, everything else steers directly.
            if (job.step == 1 && off > 2.0) {
                // The path is re-issued only when idle or once every 20 ticks, rather than
                // recomputed every tick.
                if (mob.m_21573_().m_26571_() || now % 20L == 0L)
                    mob.m_21573_().m_26519_(x, plan.floorY() + 1, z, 1.0);
            } else {
                mob.m_21573_().m_26573_();
                mob.m_21566_().m_6849_(x, plan.floorY() + 1, z, 0.9);
            }
            return now - job.moved <= STALL_TICKS;
        }
        job.moved = now;
        int reached = job.step;
        while (job.step < LINE_MAX && plank(level, plan.cell(job.step, 0))) job.step++;
        if (job.step != reached) {
            line.length = Math.max(line.length, job.step - 1);
            return true;
        }
        var next = plan.cell(job.step, 0);
        // Stand still, face the next row and wait for the placement cooldown.
        mob.m_21573_().m_26573_();
        mob.m_21566_().m_6849_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 0.0);
        mob.m_21563_().m_24946_(next.m_123341_() + 0.5,
                next.m_123342_() + 0.5, next.m_123343_() + 0.5);
        // Long.MIN_VALUE marks a job that has never placed a row. Checking it first avoids
        // overflow in now - lastSwing.
        if (job.lastSwing != Long.MIN_VALUE && now - job.lastSwing < PLACE_TICKS) return true;
        // Stop at the row, line and ledger limits, or once the goal is next to this row.
        Vec3 goal = goal(campaign, mob);
        if (job.laid >= MAX_LENGTH || job.step >= LINE_MAX || campaign.bridges.size() >= LIMIT
                || Math.abs(goal.f_82479_ - (next.m_123341_() + 0.5))
                + Math.abs(goal.f_82481_ - (next.m_123343_() + 0.5)) < 1.5) return false;
        if (wall(level, next.m_7494_()) || wall(level, next.m_6630_(2))) return false;
        // A closed cell with free headroom is taken as the far shore, so the line is marked landed
        // rather than simply abandoned.
        if (!open(level, next)) {
            line.landed = true;
            return false;
        }
        int laid = 0;
        for (int side : plan.widths()) {
            var c = plan.cell(job.step, side);
            // Side cells that are not open are skipped. The row counts as laid if at least one
            // cell, not necessarily the centre, was placed.
            if (open(level, c) && lay(level, campaign, c)) laid++;
        }
        if (laid == 0) return false;
        line.length = Math.max(line.length, job.step);
        job.laid++;
        job.lastSwing = now;
        job.step++;
        RaidDigging.swing(level, mob);
        RaidMarch.breached(mob, now);
        RaidTargets.worked(mob, now);
        level.m_5594_(null, next, SoundEvents.f_12635_, SoundSource.HOSTILE, 1.0F, 0.8F);
        return true;
    }

    // Places a plank and records the state to restore: the cell's fluid, or air.
    static boolean lay(ServerLevel level, CampaignData campaign, BlockPos pos) {
        var before = level.m_8055_(pos);
        // Flag 3 sends the change to clients and notifies neighbours. The ledger is written only
        // after placement succeeds.
        if (!level.m_7731_(pos, ObdeVel.RAIDER_BRIDGE.get().m_49966_(), 3)) return false;
        // putIfAbsent keeps the first recorded state, so placing again over a known cell never
        // replaces the original with a plank. Any non-fluid block replaced here is restored as
        // air.
        campaign.bridges.putIfAbsent(pos.m_121878_(), before.m_60819_().m_76178_()
                ? Blocks.f_50016_.m_49966_() : before.m_60819_().m_76188_());
        campaign.m_77762_();
        return true;
    }

    static boolean temporary(BlockState state) {
        return state.m_60713_(ObdeVel.RAIDER_BRIDGE.get())
                || state.m_60713_(ObdeVel.RAIDER_LADDER.get());
    }

    // Staggered cleanup of up to `budget` loaded ledger entries. The recorded state
    // is restored only where the cell still holds temporary material or air.
    static int remove(ServerLevel level, CampaignData campaign, int budget) {
        int done = 0;
        for (var it = campaign.bridges.entrySet().iterator(); it.hasNext() && done < budget;) {
            var entry = it.next();
            var pos = BlockPos.m_122022_(entry.getKey());
            // Unloaded entries stay in the ledger and count against neither the budget nor removal
            // until their chunk loads.
            if (!level.m_46805_(pos)) continue;
            var now = level.m_8055_(pos);
            // A cell a player has since filled with something else is left alone, yet its entry is
            // still dropped.
            if (temporary(now) || now.m_60795_()) level.m_7731_(pos, entry.getValue(), 3);
            it.remove();
            done++;
        }
        if (done > 0) campaign.m_77762_();
        return done;
    }

    // Cleans up only outside the raid phase.
    static void tick(ServerLevel level, CampaignData campaign) {
        // At most 64 entries per call spreads large ledgers over several ticks.
        if (!campaign.bridges.isEmpty() && !campaign.phase.equals("raid")) remove(level, campaign, 64);
    }

    // The plank block. On a random tick outside an overworld raid it removes itself,
    // restoring the ledger's recorded state or air.
    static final class BridgeBlock extends Block {
        BridgeBlock() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283748_)
                    .m_60978_(0.8F)
                    .m_60918_(SoundType.f_56736_)
                    .m_60977_()
                    .m_222994_());
        }

        public void m_213898_(BlockState state, ServerLevel level, BlockPos pos,
                              RandomSource random) {
            // Outside the overworld there is no ledger lookup and the plank simply turns to air.
            // In the overworld it stays while the campaign phase is "raid".
            if (level.m_46472_() != Level.f_46428_
                    || !CampaignData.get(level).phase.equals("raid")) {
                var campaign = level.m_46472_() == Level.f_46428_
                        ? CampaignData.get(level) : null;
                var before = campaign == null ? null
                        : campaign.bridges.remove(pos.m_121878_());
                level.m_7731_(pos, before == null ? Blocks.f_50016_.m_49966_() : before, 3);
                if (campaign != null) campaign.m_77762_();
            }
        }
    }
}
