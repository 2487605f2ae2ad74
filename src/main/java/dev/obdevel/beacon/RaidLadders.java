package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.Vec3;

/**
 * Lets raiders raise ladders over walls when climbing is
 * quicker than digging through them.
 */
final class RaidLadders {
    private RaidLadders() {
    }

    static final int MIN_HEIGHT = 2;
    static final int MAX_HEIGHT = 12;

    /** How many blocks ahead of the mob to look for a wall. */
    static final int AHEAD = 2;

    static final int REACH = 2;

    /** Rows of wall counted when estimating the dig alternative. */
    static final int DIG_DEPTH = 4;

    /** Assumed climbing speed in blocks per tick. */
    static final double CLIMB = 0.2;
    /** Ticks without progress before a mob gives up on its ladder. */
    static final int STALL_TICKS = 60;

    /** A line a miner could plausibly walk back to; past this, plant a fresh one. */
    static final double REUSE_RANGE = 8.0;

    /**
     * Height of the solid wall column, or -1 when it is out of
     * range or has no open space above its top.
     */
    static int height(boolean[] solid) {
        int h = 0;
        while (h < solid.length && solid[h]) {
            h++;
        }
        // The column must be at least one block taller than the wall and the cell just above the
        // top must be open, so h can be at most MAX_HEIGHT while the array holds MAX_HEIGHT + 2
        // cells; a wall of 3 with cell 4 solid returns -1.
        return h >= MIN_HEIGHT && h <= MAX_HEIGHT
                && h + 1 < solid.length && !solid[h + 1] ? h : -1;
    }

    static int ladderTicks(int height) {
        // Eight ticks to lay each rung plus the climb at CLIMB blocks per tick; a height of 5
        // gives 40 + 25 = 65 ticks.
        return height * 8 + (int) Math.ceil(height / CLIMB);
    }

    static int digTicks(float[] hps, float perSwing) {
        long ticks = 0;
        for (float hp : hps) {
            // A negative entry marks a block that may not be broken, and a non-positive swing
            // strength can never finish, so either makes digging count as impossible.
            if (hp < 0 || perSwing <= 0) {
                return Integer.MAX_VALUE;
            }
            /* Ten ticks per swing. */
            ticks += (long) Math.ceil(hp / perSwing) * RaidDigging.SWING_TICKS;
        }
        // Summed in a long and clamped, so many hard blocks saturate at Integer.MAX_VALUE instead
        // of wrapping negative.
        return (int) Math.min(Integer.MAX_VALUE, ticks);
    }

    /*
     * Horizontal sides toward the goal, the dominant axis first;
     * the minor axis only counts when it is at least half a block.
     */
    static List<Direction> sides(double dx, double dz) {
        var out = new ArrayList<Direction>(2);
        Direction x = dx >= 0 ? Direction.EAST : Direction.WEST;
        Direction z = dz >= 0 ? Direction.SOUTH : Direction.NORTH;
        // Ties go to the x axis; the tiny threshold keeps a zero offset from adding a side, and
        // the half-block threshold drops a minor axis that is mostly noise.
        boolean xFirst = Math.abs(dx) >= Math.abs(dz);
        if (xFirst) {
            if (Math.abs(dx) > 1.0E-6) {
                out.add(x);
            }
            if (Math.abs(dz) > 0.5) {
                out.add(z);
            }
        } else {
            if (Math.abs(dz) > 1.0E-6) {
                out.add(z);
            }
            if (Math.abs(dx) > 0.5) {
                out.add(x);
            }
        }
        return out;
    }

    record Plan(BlockPos base, Direction facing, int height) {
        BlockPos rung(int i) {
            // Rungs stack straight up from the base, the open cell in front of the wall.
            return base.m_6630_(i);
        }

        BlockPos top() {
            // The cell on top of the wall, one step from the base toward the wall and height
            // blocks up, is where the climber aims to step off.
            return base.m_121945_(facing.m_122424_()).m_6630_(height);
        }
    }

    /**
     * A planned ladder, kept so other raiders can reuse its rungs.
     */
    static final class Line {
        final Plan plan;
        /** Highest rung count laid on this line so far. */
        int laid;

        Line(Plan plan) {
            this.plan = plan;
        }
    }

    /**
     * Shared by every raider and world; forget() empties it, and lines are also dropped lazily in
     * nearest().
     */
    private static final List<Line> LINES = new ArrayList<>();

    static List<Line> lines() {
        return LINES;
    }

    static void forget() {
        LINES.clear();
    }

    static boolean climber(Mob mob) {
        return mob.m_20205_() <= 1.0F && !Elites.giant(mob)
                && !(mob instanceof Creeper) && !(mob instanceof Spider)
                && !(mob instanceof Vex) && !RaidTypes.flyer(mob)
                && !RaidTypes.glider(mob);
    }

    /** Whether a raider ladder stands at the position. */
    static boolean rung(ServerLevel world, BlockPos pos) {
        return world.m_46805_(pos)
                && world.m_8055_(pos).m_60713_(ObdeVel.RAIDER_LADDER.get());
    }

    /**
     * Offer a grounded climber a ladder: reuse a nearby line,
     * or plan a new one when climbing is quicker than digging.
     */
    static Line plan(ServerLevel world, CampaignData data, Mob mob) {
        if (!mob.m_20096_() || mob.m_20069_() || mob.m_20077_() || !climber(mob)) {
            return null;
        }
        Vec3 goal = RaidBridges.goal(data, mob);
        double gx = goal.f_82479_ - mob.m_20185_(), gz = goal.f_82481_ - mob.m_20189_();
        // Mobs already within one and a half blocks of the goal, by taxicab distance, have nothing
        // to climb toward.
        if (Math.abs(gx) + Math.abs(gz) < 1.5) {
            return null;
        }
        BlockPos feet = mob.m_20183_();
        var used = nearest(world, mob, feet, gx, gz);
        if (used != null) {
            return used;
        }
        // Respect the cap on placed route blocks.
        if (data.bridges.size() >= RaidBridges.LIMIT) {
            return null;
        }
        for (Direction side : sides(gx, gz)) {
            Plan p = fit(world, data, feet, side);
            // A ladder is only planned when it beats digging; an unbreakable wall gives
            // Integer.MAX_VALUE, so any fitting ladder wins.
            if (p == null || ladderTicks(p.height()) >= digTicks(world, data, mob, p)) {
                continue;
            }
            var line = new Line(p);
            LINES.add(line);
            return line;
        }
        return null;
    }

    static Line nearest(ServerLevel world, Mob mob, BlockPos feet, double gx, double gz) {
        Line best = null;
        double cost = Double.MAX_VALUE;
        var it = LINES.iterator();
        while (it.hasNext()) {
            var line = it.next();
            var plan = line.plan;
            /*
             * A laid line whose bottom rung is gone is dropped
             * once its chunk is loaded.
             */
            if (line.laid > 0 && !rung(world, plan.rung(0))) {
                // When the chunk is unloaded the rung cannot be checked, so the line is kept but
                // skipped for now.
                if (world.m_46805_(plan.rung(0))) {
                    it.remove();
                }
                continue;
            }
            Direction wall = plan.facing().m_122424_();
            /*
             * Only lines at the mob's height whose wall lies
             * toward the goal are worth reusing.
             */
            if (Math.abs(plan.base().m_123342_() - feet.m_123342_()) > 1
                    || wall.m_122429_() * gx + wall.m_122431_() * gz <= 0.0) {
                continue;
            }
            double c = Math.sqrt(mob.m_20275_(plan.base().m_123341_() + 0.5,
                    plan.base().m_123342_(), plan.base().m_123343_() + 0.5));
            if (c <= REUSE_RANGE && c < cost) {
                cost = c;
                best = line;
            }
        }
        return best;
    }

    /*
     * Looks up to AHEAD blocks along the side for a wall,
     * stepping over one-block-high ground, and plans a ladder
     * against it when the column is climbable and open on top.
     */
    static Plan fit(ServerLevel world, CampaignData data, BlockPos feet, Direction side) {
        BlockPos wall = null;
        for (int i = 1; i <= AHEAD; i++) {
            var cell = feet.m_5484_(side, i);
            if (!world.m_46805_(cell)) {
                return null;
            }
            if (RaidBridges.wall(world, cell)) {
                wall = cell;
                break;
            }
            // Only flat ground is crossed on the way to the wall: a solid block at head height or
            // a gap underfoot ends the search.
            if (RaidBridges.wall(world, cell.m_7494_())
                    || !RaidBridges.wall(world, cell.m_7495_())) {
                return null;
            }
        }
        if (wall == null) {
            return null;
        }
        var base = wall.m_121945_(side.m_122424_());
        // The ladder's foot must stand on solid ground.
        if (!RaidBridges.wall(world, base.m_7495_())) {
            return null;
        }
        boolean[] solid = new boolean[MAX_HEIGHT + 2];
        for (int i = 0; i < solid.length; i++) {
            var cell = wall.m_6630_(i);
            if (!world.m_46805_(cell)) {
                return null;
            }
            solid[i] = RaidBridges.wall(world, cell);
        }
        int h = height(solid);
        if (h < 0) {
            return null;
        }
        for (int i = 0; i < h; i++) {
            var cell = base.m_6630_(i);
            var wallCell = wall.m_6630_(i);
            // Each rung cell must accept a rung, and the wall face behind it must be sturdy on the
            // side the ladder hangs from.
            if (!open(world, cell)
                    || !world.m_8055_(wallCell).m_60783_(world, wallCell, side.m_122424_())) {
                return null;
            }
        }
        // Two open cells are required on top of the base column so the climber has head room when
        // stepping off.
        return RaidBridges.wall(world, base.m_6630_(h))
                || RaidBridges.wall(world, base.m_6630_(h + 1)) ? null
                : new Plan(base, side.m_122424_(), h);
    }

    /** Whether a rung may be placed at the position. */
    static boolean open(ServerLevel world, BlockPos pos) {
        // Block entities and beacon blocks are never replaced by rungs.
        if (!world.m_46805_(pos) || world.m_7702_(pos) != null
                || DefenseStructures.beacon(world, pos)) {
            return false;
        }
        var s = world.m_8055_(pos);
        // Air, or a replaceable block with no fluid and no collision shape; double plants are
        // excluded since removing one half affects the other.
        return s.m_60795_() || s.m_247087_()
                && s.m_60819_().m_76178_() && s.m_60812_(world, pos).m_83281_()
                && !(s.m_60734_() instanceof DoublePlantBlock);
    }

    /**
     * Estimated ticks to dig a two-high tunnel through up to
     * {@link #DIG_DEPTH} rows of the wall; {@link Integer#MAX_VALUE}
     * when any block in the way may not be broken.
     */
    static int digTicks(ServerLevel world, CampaignData data, Mob mob, Plan plan) {
        Direction side = plan.facing().m_122424_();
        var wall = plan.base().m_121945_(side);
        var hps = new ArrayList<Float>();
        var tired = mob.m_21124_(MobEffects.f_19599_);
        float share = tired == null ? 1f : RaidDigging.fatigue(tired.m_19564_());
        for (int j = 0; j < DIG_DEPTH; j++) {
            boolean any = false;
            for (int y = 0; y < AHEAD; y++) {
                var cell = wall.m_5484_(side, j).m_6630_(y);
                if (!RaidBridges.wall(world, cell)) {
                    continue;
                }
                any = true;
                var state = world.m_8055_(cell);
                if (!RaidBreaching.breakable(world, data, cell)
                        || data.inside(cell)
                                && !data.snapshot.containsKey(
                                        DefenseStructures.anchor(world, cell).m_121878_())) {
                    hps.add(-1f);
                    continue;
                }
                float hp = RaidDigging.hp(state.m_60800_(world, cell));
                float through = DefenseWalls.through(state, false) * share;
                hps.add(hp < 0 || through <= 0 ? -1f : hp / through);
            }
            // The first row with no solid cell ends the tunnel, so walls thinner than DIG_DEPTH
            // are costed only for their real rows.
            if (!any) {
                break;
            }
        }
        var arr = new float[hps.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = hps.get(i);
        }
        return digTicks(arr, RaidDigging.perSwing(RaidDigging.attack(mob), Elites.size(mob)));
    }

    /**
     * Drives a mob along its ladder: walks to the foot, lays
     * rungs and climbs.  Returns false once on top or stalled.
     */
    static boolean work(ServerLevel world, CampaignData data, Mob mob,
            RaidDigging.Job job, long now) {
        var line = job.ladder;
        var plan = line.plan;
        var base = plan.base();
        // The small bias keeps a mob standing exactly on a block top from rounding down a level.
        int level = Mth.m_14107_(mob.m_20186_() + 0.01) - base.m_123342_();
        if (level >= plan.height() && mob.m_20096_()) {
            RaidMarch.breached(mob, now);
            return false;
        }
        double x = base.m_123341_() + 0.5, z = base.m_123343_() + 0.5;
        double off = Math.max(Math.abs(mob.m_20185_() - x), Math.abs(mob.m_20189_() - z));
        // Below the first rung and off the foot, the mob is steered to the base: by pathfinding
        // when far, by direct movement within two blocks.
        if (level <= 0 && off > 0.45) {
            // Progress counts only when the mob gets half a block closer than its best, so jitter
            // does not reset the stall timer.
            if (off < job.best - 0.5) {
                job.best = off;
                job.moved = now;
            }
            if (off > 2.0) {
                if (mob.m_21573_().m_26571_() || now % 20 == 0) {
                    mob.m_21573_().m_26519_(x, base.m_123342_(), z, 1.0);
                }
            } else {
                mob.m_21573_().m_26573_();
                mob.m_21566_().m_6849_(x, base.m_123342_(), z, 0.9);
            }
            return now - job.moved <= STALL_TICKS;
        }
        if (level > job.target) {
            job.target = level;
            job.moved = now;
        }
        mob.m_21573_().m_26573_();
        /* another miner's rungs may already cover the bottom */
        while (job.step < plan.height() && rung(world, plan.rung(job.step))) {
            job.step++;
        }
        /* Lay the next rung when it is within reach, at most once every eight ticks. */
        if (job.step < plan.height() && job.step <= Math.max(0, level) + REACH && (job.lastSwing == Long.MIN_VALUE || now - job.lastSwing >= 8)) {
            var cell = plan.rung(job.step);
            // Any failure to place a rung ends the job instead of retrying.
            if (data.bridges.size() >= RaidBridges.LIMIT || !open(world, cell) || !lay(world, data, cell, plan.facing())) {
                return false;
            }
            mob.m_21563_().m_24946_(cell.m_123341_() + 0.5, cell.m_123342_() + 0.5, cell.m_123343_() + 0.5);
            job.lastSwing = now;
            job.moved = now;
            job.step++;
            job.laid++;
            // Kept as a maximum so another miner on the same line never lowers the recorded count.
            line.laid = Math.max(line.laid, job.step);
            RaidDigging.swing(world, mob);
            RaidMarch.breached(mob, now);
            RaidTargets.worked(mob, now);
            world.m_5594_(null, cell, SoundEvents.f_12023_, SoundSource.HOSTILE, 1.0f, 0.8f);
        }
        if (now - job.moved > STALL_TICKS) {
            return false;
        }
        var top = plan.top();
        mob.m_21566_().m_6849_(top.m_123341_() + 0.5, top.m_123342_(), top.m_123343_() + 0.5, 1.0);
        mob.m_21569_().m_24901_();
        return true;
    }

    static boolean lay(ServerLevel world, CampaignData data, BlockPos pos, Direction facing) {
        var state = ObdeVel.RAIDER_LADDER.get().m_49966_()
                .m_61124_(LadderBlock.f_54337_, facing);
        var before = world.m_8055_(pos);
        if (!state.m_60710_(world, pos) || !world.m_7731_(pos, state, 3)) {
            return false;
        }
        // putIfAbsent keeps the first recorded block when a cell is laid more than once, so
        // reverting restores what stood before any ladder.
        data.bridges.putIfAbsent(pos.m_121878_(),
                before.m_60795_() ? Blocks.f_50016_.m_49966_() : before);
        data.m_77762_();
        return true;
    }

    /**
     * Ladder laid by raiders; climbable by any entity and
     * reverted to the block it replaced when it random-ticks
     * outside a raid.
     */
    static final class LadderBlock extends net.minecraft.world.level.block.LadderBlock {
        LadderBlock() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_280574_()
                    .m_60978_(0.4F)
                    .m_60918_(SoundType.f_56748_)
                    .m_60955_()
                    .m_60977_()
                    .m_222994_()
                    .m_278166_(PushReaction.DESTROY));
        }

        @Override
        public boolean isLadder(BlockState state, LevelReader level, BlockPos pos, LivingEntity entity) {
            return true;
        }

        /**
         * Outside the overworld, or when no raid is running,
         * restores the recorded block (or air) in place of the ladder.
         */
        @Override
        public void m_213898_(BlockState state, ServerLevel world, BlockPos pos, RandomSource random) {
            // Ladders revert only outside the overworld or outside the raid phase; during a raid
            // random ticks leave them.
            if (world.m_46472_() != Level.f_46428_
                    || !CampaignData.get(world).phase.equals("raid")) {
                var data = world.m_46472_() == Level.f_46428_
                        ? CampaignData.get(world) : null;
                // Only the overworld keeps a record of the replaced block; elsewhere the ladder
                // becomes air.
                var before = data == null ? null : data.bridges.remove(pos.m_121878_());
                world.m_7731_(pos, before != null ? before
                        : Blocks.f_50016_.m_49966_(), 3);
                if (data != null) {
                    data.m_77762_();
                }
            }
        }
    }
}
