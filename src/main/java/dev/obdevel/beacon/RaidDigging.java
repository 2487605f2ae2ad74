package dev.obdevel.beacon;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Block breaking by raiders during a campaign.
 *
 * <p>Every block hit builds up crack progress until the block's hit points are
 * used up; the progress is shown as the vanilla crack overlay and fades when the
 * block is left alone.</p>
 *
 * <p>A job is a plan in work: a bridge line, a ladder line, or a single block to
 * dig. This class keeps the jobs map, the crack bookkeeping, and the goal that
 * carries a mob's job out.</p>
 */
final class RaidDigging {

    /** Cooldown between swings, in ticks. */
    static final int SWING_TICKS = 10;
    /** Ticks without a hit after which a crack closes. */
    static final int FORGET_TICKS = 160;
    /** Tick budget of a dig job before it is dropped. */
    static final int JOB_TICKS = 400;
    /** Tick budget of a bridge job. */
    static final int BRIDGE_JOB_TICKS = 900;
    /** Tick budget of a ladder job. */
    static final int LADDER_JOB_TICKS = 600;

    /** Share of a mob's attack damage that counts per swing. */
    static final double SWING_SHARE = 0.5;
    /** Upper bound of a block's hit points. */
    static final float HP_CAP = 300f;
    /** Base crack damage of one shot. */
    static final float SHOT = 3f;

    private RaidDigging() {
    }

    /** Hit points of a block at this hardness, or {@code -1} for unbreakable. */
    static float hp(float hardness) {
        if (hardness < 0) {
            return -1;
        }
        // Hardness 0 gives 3 hit points and hardness 2 gives 15; anything above 49.5 is held at
        // HP_CAP, so very hard blocks still break.
        return Math.min(HP_CAP, 3f + 6f * hardness);
    }

    /** Progress one swing banks. Breaker size scales the work. */
    static float perSwing(double attack, float size) {
        // Attack below 1 and size below 1 both count as 1, so even a weak mob banks at least 0.5
        // per swing; attack 6 at size 1.5 banks 4.5.
        return (float) (Math.max(1, attack) * Math.max(1f, size) * SWING_SHARE);
    }

    /** Mining swing scale for mining fatigue, by amplifier. */
    static float fatigue(int amplifier) {
        return switch (amplifier) {
            case -1 -> 1f;
            case 0 -> 0.3f;
            case 1 -> 0.09f;
            case 2 -> 0.0027f;
            // Each amplifier level cuts swing work to about a third of the previous one;
            // amplifiers of 3 and above share the last factor, and negatives count as no fatigue.
            default -> amplifier < 0 ? 1f : 0.00081f;
        };
    }

    /** Crack look, 0 to 9, or -1 for no crack at all. */
    static int stage(float done, float hp) {
        // Progress at 45 of 100 hit points shows stage 4; the clamp keeps the stage at 9 even when
        // progress meets or passes the hit points.
        return hp <= 0 ? -1 : Math.max(0, Math.min(9, (int) (done / hp * 10f)));
    }

    /** Axis gap between two extents, 0 when they overlap. */
    static double gap(double alo, double ahi, double blo, double bhi) {
        return Math.max(0, Math.max(alo - bhi, blo - ahi));
    }

    /** Whether a mob box is within one block of a block box on every axis. */
    static boolean reaches(AABB mob, AABB block) {
        // Each axis must be within one block, so a diagonal reach one block off on every axis
        // still counts.
        return gap(mob.f_82288_, mob.f_82291_, block.f_82288_, block.f_82291_) <= 1
                && gap(mob.f_82290_, mob.f_82293_, block.f_82290_, block.f_82293_) <= 1
                && gap(mob.f_82289_, mob.f_82292_, block.f_82289_, block.f_82292_) <= 1;
    }

    /** Whether a mob stands next to a target horizontally, with its feet within the target's height band. */
    static boolean inRing(AABB mob, AABB target) {
        return gap(mob.f_82288_, mob.f_82291_, target.f_82288_, target.f_82291_) <= 1
                && gap(mob.f_82290_, mob.f_82293_, target.f_82290_, target.f_82293_) <= 1
                && mob.f_82289_ >= target.f_82289_ - 1.05 && mob.f_82289_ <= target.f_82292_ + 0.05;
    }

    /**
     * The breaker id of the crack overlay on this block, derived from the
     * position and kept negative so it stays clear of entity ids.
     */
    static int crackId(long pos) {
        // The multiplier spreads nearby packed positions apart; the mod keeps the result in
        // 0..2^30-1, so ids run from -1 down to -2^30 and never reach a non-negative entity id.
        return -1 - Math.floorMod(pos * -7046029254386353131L >>> 17, 1 << 30);
    }

    static final class Crack {
        float done;
        long last;
        final int id;

        Crack(int id) {
            this.id = id;
        }
    }

    /** Crack progress per block position. */
    private static final Map<Long, Crack> CRACKS = new HashMap<>();

    static float done(BlockPos pos) {
        Crack c = CRACKS.get(pos.m_121878_());
        return c == null ? 0 : c.done;
    }

    /** Chips one block with a melee hit and reports whether it broke. */
    static boolean hit(ServerLevel l, CampaignData d, BlockPos pos, Mob by, float amount) {
        return hit(l, d, pos, by, amount, false);
    }

    /** Chips one block, melee or ranged, and reports whether it broke. */
    static boolean hit(ServerLevel l, CampaignData d, BlockPos pos, Mob by, float amount, boolean ranged) {
        // Outside the raid phase nothing is chipped, so cracks only build during a raid.
        if (!d.phase.equals("raid") || !RaidBreaching.breakable(l, d, pos)) {
            return false;
        }
        // Inside the campaign area only blocks of recorded structures can be chipped.
        if (d.inside(pos) && !d.snapshot.containsKey(DefenseStructures.anchor(l, pos).m_121878_())) {
            return false;
        }
        BlockState state = l.m_8055_(pos);
        float hp = hp(state.m_60800_(l, pos));
        if (hp < 0) {
            return false;
        }
        // This runs before the hit is scaled and before the break check, so every accepted hit
        // inside the area reaches AfterAction, whether or not the block gives way.
        if (d.inside(pos)) {
            AfterAction.blow(d, pos, state);
        }
        // Ranged and melee hits may scale differently for the same block state.
        amount *= DefenseWalls.through(state, ranged);
        if (!ranged && by != null) {
            MobEffectInstance tired = by.m_21124_(MobEffects.f_19599_);
            if (tired != null) {
                amount *= fatigue(tired.m_19564_());
            }
        }
        // Melee hits on barbed wire cut the attacker.
        if (!ranged && by != null && state.m_60734_() instanceof DefenseWalls.BarbedWire) {
            DefenseWalls.cut(l, by, state.m_61143_(DefenseWalls.BarbedWire.POWERED));
        }

        long now = l.m_46467_();
        Crack crack = CRACKS.computeIfAbsent(pos.m_121878_(),
                k -> new Crack(crackId(k)));
        // Negative amounts are clamped so a hit can never heal a crack, though it still refreshes
        // its last-hit time.
        crack.done += Math.max(0, amount);
        crack.last = now;
        if (by != null) {
            RaidMarch.breached(by, now);
            RaidTargets.worked(by, now);
        }

        // The crack is removed and its overlay cleared before the block breaks, so no stale
        // overlay remains at the position.
        if (crack.done >= hp) {
            CRACKS.remove(pos.m_121878_());
            l.m_6801_(crack.id, pos, -1);
            breakBlock(l, d, pos, state, by);
            RaidTargets.broken(l, pos);
            return true;
        }

        l.m_6801_(crack.id, pos, stage(crack.done, hp));
        SoundType sound = state.m_60827_();
        l.m_5594_(null, pos, sound.m_56778_(), SoundSource.BLOCKS,
                (sound.m_56773_() + 1f) / 4f, sound.m_56774_() * 0.5f);
        return false;
    }

    /** The block giving way. Inside the campaign area it is recorded as
     *  damage with the break effect; outside it is destroyed with drops. */
    static void breakBlock(ServerLevel l, CampaignData d, BlockPos pos, BlockState state, Mob by) {
        if (d.inside(pos)) {
            // Event 2001 with the state id plays the vanilla break particles and sound, since the
            // block itself is handled as recorded damage.
            l.m_46796_(2001, pos, Block.m_49956_(state));
            ObdeVel.damageBlock(l, d, pos);
        } else {
            // Outside the area the block drops items, credited to the breaking mob.
            l.m_46953_(pos, true, by);
        }
    }

    /** Cracks close if nothing hit the block for a while. */
    static void tick(ServerLevel l) {
        if (CRACKS.isEmpty()) {
            return;
        }
        long now = l.m_46467_();
        Iterator<Map.Entry<Long, Crack>> it = CRACKS.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            // Entries older than FORGET_TICKS are dropped and their overlay is cleared with stage
            // -1; removal goes through the iterator so the map can be changed during the loop.
            if (now - e.getValue().last > FORGET_TICKS || now < e.getValue().last) {
                // A clock that went backwards also closes the crack.
                l.m_6801_(e.getValue().id,
                        BlockPos.m_122022_(e.getKey()), -1);
                it.remove();
            }
        }
    }

    static int cracks() {
        return CRACKS.size();
    }

    // -------- jobs --------

    static final class Job {
        final BlockPos dig;
        final RaidBridges.Line bridge;
        final RaidLadders.Line ladder;
        final long started;
        long lastSwing = Long.MIN_VALUE;
        long moved;
        int step = 1;
        int laid;
        int target;
        double best = Double.MAX_VALUE;

        Job(BlockPos dig, RaidBridges.Line bridge, long started) {
            this(dig, bridge, null, started);
        }

        Job(BlockPos dig, RaidBridges.Line bridge, RaidLadders.Line ladder, long started) {
            this.dig = dig;
            this.bridge = bridge;
            this.ladder = ladder;
            this.started = started;
            this.moved = started;
            if (ladder != null) {
                step = 0;
            }
        }
    }

    /**
     * Weak keys let a removed mob's job disappear without an explicit stop.
     */
    private static final Map<Mob, Job> JOBS = new WeakHashMap<>();

    static Job job(Mob mob) {
        return JOBS.get(mob);
    }

    static void dig(Mob mob, BlockPos pos, long now) {
        Job j = JOBS.get(mob);
        // The same plain dig target leaves the running job, and its swing cooldown and start time,
        // in place; any other job is replaced.
        if (j != null && j.bridge == null && j.ladder == null && pos.equals(j.dig)) {
            return;
        }
        // The stored position is an immutable copy, so a mutable position passed in cannot change
        // the job later.
        JOBS.put(mob, new Job(pos.m_7949_(), null, now));
    }

    static void bridge(Mob mob, RaidBridges.Line line, long now) {
        JOBS.put(mob, new Job(null, line, now));
    }

    static void ladder(Mob mob, RaidLadders.Line line, long now) {
        JOBS.put(mob, new Job(null, null, line, now));
    }

    static void stop(Mob mob) {
        JOBS.remove(mob);
    }

    /** Clears every crack overlay in the level, then all state. */
    static void reset(ServerLevel l) {
        // Overlays must be cleared while the crack ids are still known, before the map is emptied.
        for (var e : CRACKS.entrySet()) {
            l.m_6801_(e.getValue().id, BlockPos.m_122022_(e.getKey()), -1);
        }
        reset();
    }

    /** Forgets all cracks, jobs, and bridge and ladder plans. */
    static void reset() {
        CRACKS.clear();
        JOBS.clear();
        RaidBridges.forget();
        RaidLadders.forget();
    }

    /** Swing animation; the attack event for mobs whose attack is an entity event. */
    static void swing(ServerLevel l, Mob mob) {
        mob.m_6674_(InteractionHand.MAIN_HAND);
        if (mob instanceof Ravager || mob instanceof IronGolem
                || mob instanceof Hoglin
                || mob instanceof Zoglin) {
            // Entity event 4 is the attack animation for these mobs, which a hand swing alone does
            // not show.
            l.m_7605_(mob, (byte) 4);
        }
    }

    static double attack(Mob mob) {
        AttributeInstance a = mob.m_21051_(Attributes.f_22281_);
        // A mob with no attack damage attribute counts as dealing 2.
        return a == null ? 2 : a.m_22135_();
    }

    /**
     * Planner entry point: gives a mob a dig, bridge or ladder job when it
     * needs one. Flyers, gliders, parachuting, channeling and defeated mobs
     * are left alone.
     */
    static void think(ServerLevel l, CampaignData d, Mob mob, boolean idle) {
        if (RaidTypes.flyer(mob) || RaidTypes.glider(mob) || mob.getPersistentData().m_128471_("eternalChute")
                || RaiderGates.channel(mob.m_20148_()) != null || SpecialForcesRaids.defeated(mob)) {
            return;
        }
        // A mob keeps its current job; planning only happens once the job has ended.
        if (JOBS.containsKey(mob)) {
            return;
        }
        long now = l.m_46467_();

        // A block target within reach is dug directly.
        if (mob.m_5448_() instanceof RaidTargets.Point p
                && reaches(mob.m_20191_(), new AABB(p.block))) {
            dig(mob, p.block, now);
            return;
        }

        // A bridge is tried even when the mob is not idle and needs no breach.
        if (bridgeAhead(l, d, mob)) {
            return;
        }
        if (!idle || !BeaconCombat.needsBreach(mob, d)) {
            return;
        }
        BlockPos pos = RaidBreaching.choose(l, d, mob);
        // Doors are broken rather than climbed over.
        boolean doorTarget = pos != null
                && door(l.m_8055_(pos));
        // A door target skips ladder planning so the door gets dug instead.
        if (!doorTarget && ladderAhead(l, d, mob)) {
            return;
        }
        // The chosen breach point is dug only if it is already within reach; the mob is not walked
        // to it here.
        if (pos == null || !reaches(mob.m_20191_(), new AABB(pos))) {
            return;
        }
        dig(mob, pos, now);
    }

    static boolean door(BlockState s) {
        return s.m_60734_() instanceof DoorBlock || s.m_60734_() instanceof TrapDoorBlock;
    }

    /** Starts a ladder job if the planner finds a line for this mob. */
    static boolean ladderAhead(ServerLevel l, CampaignData d, Mob mob) {
        if (JOBS.containsKey(mob) || !d.phase.equals("raid")) {
            return false;
        }
        RaidLadders.Line line = RaidLadders.plan(l, d, mob);
        if (line == null) {
            return false;
        }
        ladder(mob, line, l.m_46467_());
        return true;
    }

    /** Starts a bridge job if the planner finds a line for this mob. */
    static boolean bridgeAhead(ServerLevel l, CampaignData d, Mob mob) {
        if (JOBS.containsKey(mob) || !d.phase.equals("raid") || RaidTypes.flyer(mob) || RaidTypes.glider(mob)
                || mob.getPersistentData().m_128471_("eternalChute")
                || RaiderGates.channel(mob.m_20148_()) != null) {
            return false;
        }
        RaidBridges.Line line = RaidBridges.plan(l, d, mob);
        if (line == null) {
            return false;
        }
        bridge(mob, line, l.m_46467_());
        return true;
    }

    /**
     * Carries out a mob's job: bridge and ladder work, or swinging at a block
     * within reach until it breaks or the job runs out of time.
     */
    static final class WorkGoal extends Goal {
        private final Mob mob;

        WorkGoal(Mob mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override
        public boolean m_8036_() {
            return JOBS.containsKey(mob)
                    && !RaiderGates.channeling(mob.m_20148_()) && !SpecialForcesRaids.defeated(mob);
        }

        @Override
        public boolean m_8045_() {
            // The goal keeps running while its start conditions hold, so channeling or defeat
            // interrupts it.
            return m_8036_();
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8056_() {
            // Navigation is stopped so the mob does not walk away from the work.
            mob.m_21573_().m_26573_();
            mob.m_21561_(true);
        }

        @Override
        public void m_8041_() {
            // The job stays; only the aggressive pose ends.
            mob.m_21561_(false);
        }

        @Override
        public void m_8037_() {
            Job job = JOBS.get(mob);
            if (job == null || !(mob.m_9236_() instanceof ServerLevel l)) {
                return;
            }
            CampaignData d = CampaignData.get(l);
            long now = l.m_46467_();
            // A job past its budget is dropped, bridge 900, ladder 600, dig 400 ticks; a start
            // time in the future, from a clock that went backwards, also ends it.
            if (!d.phase.equals("raid")
                    || now - job.started > (job.bridge != null ? BRIDGE_JOB_TICKS
                            : job.ladder != null ? LADDER_JOB_TICKS : JOB_TICKS)
                    || now < job.started) {
                JOBS.remove(mob);
                return;
            }

            if (job.bridge != null) {
                if (!RaidBridges.work(l, d, mob, job, now)) {
                    JOBS.remove(mob);
                }
                return;
            }
            if (job.ladder != null) {
                if (!RaidLadders.work(l, d, mob, job, now)) {
                    JOBS.remove(mob);
                }
                return;
            }

            BlockPos pos = job.dig;

            // The block is gone or out of reach: the job ends.
            if (!RaidBreaching.breakable(l, d, pos)) {
                JOBS.remove(mob);
                return;
            }
            if (!reaches(mob.m_20191_(), new AABB(pos))) {
                JOBS.remove(mob);
                return;
            }

            // Navigation is stopped and the move target is set to the mob's own position at zero
            // speed, holding it in place while it swings.
            mob.m_21573_().m_26573_();
            mob.m_21566_().m_6849_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 0);
            mob.m_21563_().m_24946_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);

            // Long.MIN_VALUE marks a job that never swung, so the first swing is immediate; the
            // check is done before subtraction, which would overflow on that marker.
            if (job.lastSwing != Long.MIN_VALUE && now - job.lastSwing < SWING_TICKS) {
                return; // between swings
            }
            job.lastSwing = now;

            if (mob instanceof Creeper creeper) {
                // Near the beacon a creeper ignites instead of chipping.
                if (Math.max(Math.abs(pos.m_123341_() - d.beacon.m_123341_()),
                        Math.abs(pos.m_123343_() - d.beacon.m_123343_())) <= d.radius() + 24) {
                    creeper.m_32312_();
                    // The creeper's job ends once it is ignited; its blast does the breaking.
                    JOBS.remove(mob);
                    return;
                }
            } else {
                swing(l, mob);
            }
            // A creeper away from the beacon still chips the block, without the swing animation.
            if (hit(l, d, pos, mob, perSwing(attack(mob), Elites.size(mob)))) {
                JOBS.remove(mob);
            }
        }
    }
}
