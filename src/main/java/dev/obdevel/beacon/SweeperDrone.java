package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SweeperDrone extends PathfinderMob {

    // UUID of the one sweeper spawned by keep(); cleared when it is removed.
    private static UUID current;

    private final List<ItemStack> carried = new ArrayList<>();
    private final Map<UUID, Long> skipped = new HashMap<>();
    private ItemEntity target;
    private int chasing;
    private int idle;
    private int stuck;
    private boolean homing; // retired: drive home, unload and leave

    public SweeperDrone(EntityType<? extends SweeperDrone> type, Level level) {
        super(type, level);
        m_21530_();      // never despawns
        m_20331_(true);  // invulnerable
    }

    static AttributeSupplier.Builder attributes() {
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, 20.0D)
            .m_22268_(Attributes.f_22279_, 0.28D)
            .m_22268_(Attributes.f_22277_, 64.0D);
    }

    // ---- Provider: re-derive from the saved data ----------------------------

    static void keep(ServerLevel home, DroneData d, BlockPos pad) {
        // The sweeper is looked up by the saved UUID and only counts while it is alive. A dead or
        // unloaded entity leads to a respawn below.
        SweeperDrone live = current != null && home.m_8791_(current) instanceof SweeperDrone s && s.m_6084_() ? s : null;
        // A sweeper is wanted only if it is owned, switched on, and the pad exists in a loaded
        // chunk.
        boolean want = d.sweeperOwned && d.sweeperOn && pad != null && home.m_143340_(pad);
        if (want && live == null) {
            Vec3 exit = DronePad.point(pad, d.facing, DroneRules.DOCK_EXIT);
            SweeperDrone s = new SweeperDrone(ObdeVel.SWEEPER_DRONE.get(), home);
            s.m_7678_(exit.f_82479_, exit.f_82480_, exit.f_82481_, d.facing.m_122435_(), 0);
            // Only adopt if it really entered the world; otherwise the next
            // call retries.
            if (home.m_7967_(s)) {
                current = s.m_20148_();
                live = s;
            }
        } else if (!want && live != null) {
            // Send it home; goHome() unloads the carry and removes it there.
            live.homing = true;
        }
        // The pad is told to show its docked sweeper only when one is owned and none is out
        // working.
        if (pad != null && home.m_7702_(pad) instanceof DronePad.PadEntity be) {
            be.sweeper(d.sweeperOwned && live == null);
        }
    }

    @Override protected void m_8099_() {}

    // ---- Behavior: seek, chase, collect, return ---------------------------

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        // Only works in the overworld; anywhere else it just leaves.
        if (f_19797_ % 20 == 0 && !sl.m_46472_().equals(Level.f_46428_)) {
            m_146870_();
            return;
        }

        DroneData d = DroneData.get(sl);
        BlockPos pad = DronePad.working(sl);
        // Losing the pad or ownership removes the sweeper at once, wherever it is. The carried
        // items are stored first.
        if (pad == null || !d.sweeperOwned) { // no working pad or no longer owned
            unload(d);
            m_146870_();
            return;
        }
        // The cap counts stacks, not items. Nine partly filled stacks also trigger the trip home.
        if (homing || carried.size() >= DroneRules.CARRY) {
            goHome(sl, d, pad);
            return;
        }

        // Re-target only when the current target is gone, chased too long, or
        // unset. Targets given up on are excluded from `nearest` until they
        // expire (60 s).
        if (target != null && (!target.m_6084_() || ++chasing > DroneRules.GIVE_UP)) {
            // Only a target that is still alive gets a give-up mark. It is excluded for 1200
            // ticks, 60 s at 20 ticks/s, measured from level game time so the mark expires in
            // nearest().
            if (target.m_6084_()) skipped.put(target.m_20148_(), sl.m_46467_() + DroneRules.FORGET);
            target = null;
            m_21573_().m_26573_(); // don't keep sprinting at items nobody can see
        }
        // Scanning for a new target runs only every 40 ticks to keep the entity query infrequent.
        if (target == null && f_19797_ % DroneRules.SCAN == 0) target = nearest(sl);

        if (target != null) {
            idle = 0;
            // The pickup reach is 1.4 blocks, compared as a squared distance.
            if (m_20280_(target) < DroneRules.REACH * DroneRules.REACH) {
                pickUp(sl, target);
                target = null;
            } else {
                driveTo(target.m_20182_());
            }
        } else if (++idle > 120) {
            goHome(sl, d, pad); // 6 s of empty circuit: the pile is all gathered
        }
    }

    private ItemEntity nearest(ServerLevel sl) {
        // No base claimed → the sweeper has nowhere defined to be, so it
        // doesn't work.
        AABB zone = BaseZone.box(sl);
        if (zone == null) return null;
        CampaignData c = CampaignData.get(sl.m_7654_().m_129783_());
        long now = sl.m_46467_();
        // Old give-up marks are pruned on each scan, so the skipped map does not grow without
        // bound.
        skipped.values().removeIf(t -> t < now); // expire give-up marks

        ItemEntity best = null; double bestD = Double.MAX_VALUE;
        for (ItemEntity item : sl.m_6443_(ItemEntity.class, zone,
                i -> i.m_6084_() && loose(i) && c.inside(i.m_20183_()) && !skipped.containsKey(i.m_20148_()))) {
            double dd = m_20280_(item);
            if (dd < bestD) { best = item; bestD = dd; }
        }
        chasing = 0;
        return best;
    }

    // Skips fresh drops, items with a pickup delay and items carrying Create data.
    static boolean loose(ItemEntity i) {
        // Age 100 ticks is 5 s. This delay keeps the sweeper from grabbing items as they drop.
        return i.m_32059_() >= DroneRules.MIN_AGE && !i.m_32063_()
            && !i.getPersistentData().m_128441_("CreateData");
    }

    private void pickUp(ServerLevel sl, ItemEntity item) {
        // The stack is copied, so the merge below does not change the entity's stack before it is
        // removed.
        ItemStack stack = item.m_32055_().m_41777_();
        // Merge only into stacks that have free room; never destroy items via
        // setCount clamping.
        for (ItemStack c : carried) {
            // A stack that is already full is skipped, so n is always at least 1 here. The loop
            // keeps going so the remainder can spill into later matching stacks.
            if (ItemStack.m_150942_(c, stack) && c.m_41613_() < c.m_41741_()) {
                int n = Math.min(stack.m_41613_(), c.m_41741_() - c.m_41613_());
                c.m_41769_(n);
                stack.m_41774_(n);
            }
        }
        // Any remainder becomes a new carried entry. Together with the cap of 9 entries, this
        // bounds how much the sweeper holds.
        if (!stack.m_41619_()) carried.add(stack);
        sl.m_5594_(null, m_20183_(), SoundEvents.f_12019_, SoundSource.NEUTRAL, 0.4f, 0.8f);
        sl.m_8767_(ParticleTypes.f_123759_, item.m_20185_(), item.m_20186_() + 0.1, item.m_20189_(), 3, 0.05, 0.05, 0.05, 0.01);
        item.m_146870_();
    }

    private void goHome(ServerLevel sl, DroneData d, BlockPos pad) {
        Vec3 exit = DronePad.point(pad, d.facing, DroneRules.DOCK_EXIT);
        // Within 1.6 squared, about 1.26 blocks, of the dock exit counts as arrived. Unloading
        // happens before the retire check, so a retiring sweeper never leaves with items still
        // aboard.
        if (m_20238_(exit) < 1.6) {
            unload(d);
            if (homing || !d.sweeperOn) { // retired meanwhile: leave
                current = null;
                m_146870_();
                return;
            }
            idle = 0;
            homing = false;
            return;
        }
        driveTo(exit);
        // Nav gave up on the way back: after 3 s, relocate to the exit so it
        // can resume.
        if (m_21573_().m_26571_() && ++stuck > 60) {
            m_7678_(exit.f_82479_, exit.f_82480_, exit.f_82481_, m_146908_(), 0);
            stuck = 0;
        } else if (!m_21573_().m_26571_()) stuck = 0;
    }

    private void driveTo(Vec3 at) {
        // Nav idle and within 2 blocks: steer straight at the spot. Otherwise
        // repath towards it.
        if (m_21573_().m_26571_() && m_20238_(at) < 4.0) {
            m_21566_().m_6849_(at.f_82479_, at.f_82480_, at.f_82481_, DroneRules.SPEED);
            return;
        }
        if (f_19797_ % 10 == 0) { // ~2 repaths/second
            // The path target is the block containing the point, with accuracy 0.
            m_21573_().m_26536_(m_21573_().m_7864_(BlockPos.m_274446_(at), 0), DroneRules.SPEED);
        }
    }

    private void unload(DroneData d) {
        if (carried.isEmpty()) return;
        DronePad.store(d, carried);
        carried.clear();
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_5594_(null, m_20183_(), SoundEvents.f_12013_, SoundSource.NEUTRAL, 0.6f, 0.8f);
        }
    }

    // ---- Indestructibility --------------------------------------------------

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Every removal path dumps the carry into the pad first.
        if (!this.m_9236_().f_46443_ && !carried.isEmpty() && this.m_9236_() instanceof ServerLevel sl) {
            unload(DroneData.get(sl));
        }
        // The static UUID is cleared only for the adopted sweeper, so keep() can spawn a
        // replacement.
        if (this.m_20148_().equals(current)) current = null;
        super.m_142687_(reason);
    }

    /**
     * Only damage tagged as bypassing invulnerability can hurt it.
     */
    @Override public boolean m_6673_(DamageSource source) { return !source.m_269533_(DamageTypeTags.f_268738_); }
    @Override public boolean m_6094_() { return false; }
    @Override protected void m_7324_(Entity other) {}
    @Override public boolean m_6573_(Player player) { return false; }
    @Override public boolean m_6785_(double distanceSq) { return false; }
    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_21531_() { return false; }
    @Override protected void m_7472_(DamageSource source, int looting, boolean hit) {}
    @Override protected SoundEvent m_7515_() { return null; }
    @Override public Vec3 m_7939_() { return Vec3.f_82478_; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
    }

}
