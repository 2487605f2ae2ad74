package dev.obdevel.beacon;

import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Target selection for raiders: a player, a defense in the way, or the
 * beacon itself.
 */
final class RaidTargets {
    private RaidTargets() {
    }

    /** A defense within this range can be chosen as a target. */
    static final double SIGHT = 16.0;
    /** A defense counts as blocking only this much past the beacon line. */
    static final double AHEAD_SLACK = 4.0;
    /** Vertical reach for a defense to count as in the way. */
    static final double MAX_RISE = 6.0;
    /** Range at which a melee raider picks up a new player. */
    static final double PLAYER_CLOSE = 4.0;
    /** Range at which a melee raider keeps the player it is already fighting. */
    static final double PLAYER_LEASH = 10.0;
    /** Vertical reach for a melee raider to engage a player. */
    static final double MELEE_RISE = 3.0;
    /** Range at which a ranged raider picks up a new player it can see. */
    static final double FOCUS_RANGE = 32.0;
    /** Range at which a ranged raider keeps the player it is already focused on. */
    static final double FOCUS_LEASH = 40.0;
    /** How fresh a sight must be for a ranged raider to keep its focus. */
    static final int FOCUS_MEMORY = 200;
    /** Ticks without progress after which a raider abandons its defense. */
    static final int GIVE_UP = 400;
    /** Ticks an abandoned defense is skipped before it may be chosen again. */
    static final int FORGET = 1200;
    /** A raider re-evaluates its choice at most once per half second. */
    static final int CHOICE_TICKS = 10;

    /** Datapack hooks for modded defenses and their turrets. */
    static final class Tags {
        static final TagKey<Block> BLOCKS =
                TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("eternal_defense", "defenses"));
        static final TagKey<EntityType<?>> ENTITIES =
                TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("eternal_defense", "defenses"));
    }

    /**
     * True when a defense stands between the raider and the beacon: within
     * sight, nearer than the beacon, not much past it, and not too far up
     * or down.
     *
     * @param toRaider      defense–raider distance
     * @param defenseToBeacon defense–beacon distance
     * @param raiderToBeacon  raider–beacon distance
     * @param rise            defense height above the raider
     */
    static boolean inTheWay(double toRaider, double defenseToBeacon, double raiderToBeacon, double rise) {
        return toRaider <= SIGHT
                && toRaider < raiderToBeacon
                && defenseToBeacon <= raiderToBeacon + AHEAD_SLACK
                && Math.abs(rise) <= MAX_RISE;
    }

    /** Melee focus hysteresis: a close fight is kept out to the leash. */
    static boolean meleeEngages(boolean attackable, double distance, double rise, boolean already) {
        // The literal 3.0 equals MELEE_RISE. A player already engaged is kept out to PLAYER_LEASH
        // (10), while a new one must be within PLAYER_CLOSE (4).
        return attackable && Math.abs(rise) <= 3.0 && distance <= (already ? PLAYER_LEASH : PLAYER_CLOSE);
    }

    /**
     * Ranged focus, minus the line-of-sight check the caller does: a player
     * already engaged is held to the leash, a new one to the focus range,
     * and either needs a recent enough sight.
     */
    static boolean rangedFocus(boolean attackable, double distance, long sinceSeen, boolean already) {
        // A negative sinceSeen is rejected. With seen still at Long.MIN_VALUE, now minus seen
        // wraps to a negative number, so a player never seen is never kept in focus.
        return attackable && sinceSeen >= 0 && sinceSeen <= FOCUS_MEMORY
                && distance <= (already ? FOCUS_LEASH : FOCUS_RANGE);
    }

    /**
     * Priority order: ranged raiders prefer a defense in the way, melee
     * raiders a player in reach; the beacon comes last.
     */
    enum Pick {
        PLAYER, DEFENSE, BEACON
    }

    static Pick order(boolean ranged, boolean player, boolean defense) {
        if (ranged) {
            // A ranged raider takes a defense before a player. A melee raider takes a player
            // before a defense.
            return defense ? Pick.DEFENSE : player ? Pick.PLAYER : Pick.BEACON;
        }
        return player ? Pick.PLAYER : defense ? Pick.DEFENSE : Pick.BEACON;
    }

    /** Give up when the last progress on this obstacle is already too old. */
    static boolean givesUp(long since, long now) {
        // The comparison is strict, so exactly GIVE_UP ticks since progress still counts as
        // working.
        return now - since > GIVE_UP;
    }

    /** Would a raider actually hurt this player? */
    static boolean attackable(Player p) {
        return p != null && p.m_6084_() && !p.m_7500_() && !p.m_5833_();
    }

    /** Block tagged as a defense. */
    static boolean defense(BlockState s) {
        return s.m_204336_(Tags.BLOCKS);
    }

    /** A closed wooden door (by its lower half) or a closed trapdoor. */
    static boolean door(BlockState s) {
        if (s.m_204336_(BlockTags.f_13103_)) {
            // Only the lower half counts, so a two-block door yields a single target.
            return s.m_61138_(BlockStateProperties.f_61401_)
                    && s.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.LOWER
                    && !open(s);
        }
        return s.m_204336_(BlockTags.f_13055_) && !open(s);
    }

    private static boolean open(BlockState s) {
        return s.m_61138_(BlockStateProperties.f_61446_) && s.m_61143_(BlockStateProperties.f_61446_);
    }

    /** Something a raider can want: a defense, or a closed door. */
    static boolean target(BlockState s) {
        return defense(s) || door(s);
    }

    /**
     * What the campaign's snapshot index keeps: defenses, trapdoors and the
     * lower halves of doors, open or closed.
     */
    static boolean indexed(BlockState s) {
        // Doors and trapdoors are indexed whether open or closed, so opening one needs no rebuild.
        // target() filters out open ones when they are used.
        return defense(s)
                || s.m_204336_(BlockTags.f_13055_)
                || (s.m_204336_(BlockTags.f_13103_)
                && s.m_61138_(BlockStateProperties.f_61401_)
                && s.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.LOWER);
    }

    /** The position a wrecked thing is reported at (doors by their lower half). */
    static BlockPos base(BlockState s, BlockPos pos) {
        // The upper half of a door is reported one block down, at its lower half, matching how
        // doors are indexed and targeted.
        return s.m_204336_(BlockTags.f_13103_)
                && s.m_61138_(BlockStateProperties.f_61401_)
                && s.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.UPPER
                ? pos.m_7495_() : pos;
    }

    /** Turrets: living non-player entities, by tag or the tacz_turrets namespace. */
    static boolean defenseEntity(Entity e) {
        return e instanceof LivingEntity && e.m_6084_() && !(e instanceof Player)
                && (e.m_6095_().m_204039_(Tags.ENTITIES)
                || "tacz_turrets".equals(EntityType.m_20613_(e.m_6095_()).m_135827_()));
    }

    // --- snapshot index -----------------------------------------------

    private static long indexRaid = Long.MIN_VALUE;
    private static List<BlockPos> index = List.of();

    /** Indexed positions from the campaign snapshot, rebuilt once per raid. */
    static List<BlockPos> blocks(CampaignData d) {
        // Two counters fold into one key, so a new campaign or a new raid forces a rebuild. For
        // example, serial 2 with 5 raids started gives 2 * 1,000,003 + 5 = 2,000,011.
        long raid = d.campaignSerial * 1_000_003L + d.raidsStarted;
        if (raid == indexRaid) {
            return index;
        }
        ArrayList<BlockPos> found = new ArrayList<>();
        for (var e : Long2ObjectMaps.fastIterable(d.snapshot)) {
            if (indexed(e.getValue())) {
                found.add(BlockPos.m_122022_(e.getLongKey()));
            }
        }
        index = found;
        indexRaid = raid;
        return index;
    }

    // --- live turrets -------------------------------------------------

    private static List<LivingEntity> turrets = List.of();
    private static long turretsAt = Long.MIN_VALUE;

    /** Live defense entities around the beacon, refreshed once a second. */
    static List<LivingEntity> turrets(ServerLevel l, CampaignData d) {
        long now = l.m_46467_();
        // A clock that runs backwards (now below the last refresh) also forces a refresh.
        // Otherwise the list could stay stale until time caught up again.
        if (turretsAt == Long.MIN_VALUE || now - turretsAt >= 20 || now < turretsAt) {
            turretsAt = now;
            turrets = new ArrayList<>(l.m_6443_(LivingEntity.class,
                    new AABB(d.beacon).m_82377_(d.radius() + 16.0, Math.max(d.below(), d.above()) + 6.0, d.radius() + 16.0),
                    RaidTargets::defenseEntity));
        }
        return turrets;
    }

    // --- memory -------------------------------------------------------

    static final class Mind {
        /** Defense block it is currently going for. */
        BlockPos defense;
        /** Turret it is currently going for. */
        LivingEntity turret;
        /** Game time it started on the current defense. */
        long since;
        /** Last real progress on any obstacle; giving up measures from this. */
        long worked;
        /** Last choice, reused for a few ticks. */
        LivingEntity choice;
        long chosenAt = Long.MIN_VALUE;
        /** Currently focused player. */
        UUID player;
        /** Last time that player was visible to the raider. */
        long seen = Long.MIN_VALUE;
        /**
         * Abandoned targets (blocks by position, turrets by negative id),
         * with the time they may be retried.
         */
        final Map<Long, Long> skip = new HashMap<>();
    }

    /**
     * Keys are held weakly, so a raider that is no longer referenced does not keep its memory
     * alive.
     */
    private static final Map<Mob, Mind> MINDS =
            new WeakHashMap<>();

    static Mind mind(Mob mob) {
        return MINDS.computeIfAbsent(mob, k -> new Mind());
    }

    /** Records real progress on the current obstacle. */
    static void worked(Mob mob, long now) {
        Mind m = MINDS.get(mob);
        if (m != null) {
            m.worked = now;
        }
    }

    /**
     * Picks the raider's target: a player, a defense in the way (blocks as
     * a Point entity), or the beacon objective.
     */
    static LivingEntity choose(ServerLevel l, CampaignData d, Mob mob, BeaconCombat.Objective objective) {
        Mind m = mind(mob);
        long now = l.m_46467_();
        // Reuse a recent choice; a reused point stays wanted.
        if (m.choice != null && m.choice.m_6084_()
                && now - m.chosenAt < CHOICE_TICKS && now >= m.chosenAt) {
            if (m.choice instanceof Point p) {
                // Refreshing wanted on reuse keeps the point inside cleanup's 60-tick window.
                // Reuse happens at most every 10 ticks.
                p.wanted = now;
            }
            return m.choice;
        }
        m.chosenAt = now;
        boolean ranged = BeaconCombat.ranged(mob);
        Player player = ranged ? focus(l, mob, m, now) : close(l, mob, m);
        Object defense = defense(l, d, mob, m, now);
        LivingEntity chosen = switch (order(ranged, player != null, defense != null)) {
            case PLAYER -> player;
            case DEFENSE -> defense instanceof BlockPos p ? point(l, p, now) : (LivingEntity) defense;
            case BEACON -> objective;
        };
        // If no point could be spawned, chosen is null and the raider falls back to the objective.
        // The stored choice is therefore never null.
        m.choice = chosen == null ? objective : chosen;
        return m.choice;
    }

    /** Close combat: hysteresis keeps focus while the player stays in reach. */
    private static Player close(ServerLevel l, Mob mob, Mind m) {
        Player current = m.player == null ? null : l.m_46003_(m.player);
        if (current != null && meleeEngages(attackable(current), mob.m_20270_(current),
                current.m_20186_() - mob.m_20186_(), true)) {
            return current;
        }
        Player best = null;
        double bestDistance = Double.MAX_VALUE;
        for (ServerPlayer p : l.m_6907_()) {
            double distance = mob.m_20270_(p);
            if (distance < bestDistance && meleeEngages(attackable(p), distance,
                    p.m_20186_() - mob.m_20186_(), false)) {
                best = p;
                bestDistance = distance;
            }
        }
        m.player = best == null ? null : best.m_20148_();
        return best;
    }

    /** Ranged focus is based on sight, not on having been hit first. */
    private static Player focus(ServerLevel l, Mob mob, Mind m, long now) {
        Player current = m.player == null ? null : l.m_46003_(m.player);
        if (current != null && attackable(current)) {
            double distance = mob.m_20270_(current);
            if (distance <= FOCUS_LEASH && mob.m_142582_(current)) {
                m.seen = now;
            }
            if (rangedFocus(true, distance, now - m.seen, true)) {
                return current;
            }
        }
        Player best = null;
        double bestDistance = Double.MAX_VALUE;
        for (ServerPlayer p : l.m_6907_()) {
            double distance = mob.m_20270_(p);
            if (distance < bestDistance && rangedFocus(attackable(p), distance, 0, false)
                    && mob.m_142582_(p)) {
                best = p;
                bestDistance = distance;
            }
        }
        if (best != null) {
            m.player = best.m_20148_();
            m.seen = now;
        } else {
            m.player = null;
        }
        return best;
    }

    private static Object defense(ServerLevel l, CampaignData d, Mob mob, Mind m, long now) {
        if (m.defense != null) {
            // Time is measured from the later of the target start and the last progress. A freshly
            // chosen target therefore gets the full GIVE_UP window even if the last progress is
            // old.
            if (target(l.m_8055_(m.defense)) && !givesUp(Math.max(m.since, m.worked), now)) {
                return m.defense;
            }
            // An abandoned target is skipped until now + FORGET. It may be chosen again once that
            // time has passed.
            m.skip.put(m.defense.m_121878_(), now + RaidTargets.FORGET);
            m.defense = null;
        }
        if (m.turret != null) {
            if (defenseEntity(m.turret) && !givesUp(Math.max(m.since, m.worked), now)) {
                return m.turret;
            }
            // Turrets are stored as -1 minus their entity id, so id 0 becomes -1 and id 7 becomes
            // -8. This keeps turret entries apart from the non-negative ids' block keys in the
            // same map.
            m.skip.put(-1L - m.turret.m_19879_(), now + RaidTargets.FORGET);
            m.turret = null;
        }
        // Drop expired skips; nothing is pursued by a raider far outside the
        // campaign area.
        m.skip.values().removeIf(until -> until <= now);
        double bx = d.beacon.m_123341_() + 0.5, by = d.beacon.m_123342_() + 0.5, bz = d.beacon.m_123343_() + 0.5;
        double raiderToBeacon = Math.sqrt(mob.m_20275_(bx, by, bz));
        // This is a horizontal square test, not a circle. A raider farther than radius + SIGHT + 2
        // on x or z from the beacon center pursues no defense.
        if (Math.max(Math.abs(mob.m_20185_() - bx), Math.abs(mob.m_20189_() - bz))
                > d.radius() + RaidTargets.SIGHT + 2) {
            return null;
        }
        // Nearest block or turret in the way; a nearer turret replaces the block.
        BlockPos bestBlock = null;
        LivingEntity bestTurret = null;
        double best = Double.MAX_VALUE;
        for (BlockPos p : blocks(d)) {
            double dx = p.m_123341_() + 0.5 - mob.m_20185_(), dy = p.m_123342_() + 0.5 - mob.m_20186_(),
                    dz = p.m_123343_() + 0.5 - mob.m_20189_();
            // Cheap box check before the exact distance.
            if (Math.abs(dx) > SIGHT || Math.abs(dz) > SIGHT || Math.abs(dy) > SIGHT) {
                continue;
            }
            double toRaider = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Anything no nearer than the current best is dropped before the beacon distance and
            // block-state lookups.
            if (toRaider >= best) {
                continue;
            }
            double toBeacon = Math.sqrt(Vec3.m_82512_(p).m_82531_(bx, by, bz));
            if (RaidTargets.inTheWay(toRaider, toBeacon, raiderToBeacon, p.m_123342_() - mob.m_20186_())
                    && !m.skip.containsKey(p.m_121878_()) && l.m_46805_(p) && RaidTargets.target(l.m_8055_(p))) {
                bestBlock = p;
                best = toRaider;
            }
        }
        for (LivingEntity t : RaidTargets.turrets(l, d)) {
            double toRaider = mob.m_20270_(t);
            // The best distance carries over from the block loop. A turret is only considered if
            // it is strictly nearer than the chosen block.
            if (toRaider >= best || !t.m_6084_()) {
                continue;
            }
            if (RaidTargets.inTheWay(toRaider, Math.sqrt(t.m_20275_(bx, by, bz)),
                    raiderToBeacon, t.m_20186_() - mob.m_20186_())
                    && !m.skip.containsKey(-1L - t.m_19879_())) {
                bestTurret = t;
                // A nearer turret displaces the block, so at most one of the two is set.
                bestBlock = null;
                best = toRaider;
            }
        }
        // A turret is returned before a block. Both are stamped with since = now, which restarts
        // the give-up timer.
        if (bestTurret != null) {
            m.turret = bestTurret;
            m.since = now;
            return bestTurret;
        }
        if (bestBlock != null) {
            m.defense = bestBlock;
            m.since = now;
            return bestBlock;
        }
        return null;
    }

    // --- destruction progress -----------------------------------------

    /**
     * Point entities standing in for defense blocks, one per block
     * position, created on demand.
     */
    private static final Map<Long, UUID> POINTS = new HashMap<>();

    static Point point(ServerLevel l, BlockPos pos, long now) {
        UUID id = POINTS.get(pos.m_121878_());
        if (id != null && l.m_8791_(id) instanceof Point existing && existing.m_6084_()) {
            existing.wanted = now;
            return existing;
        }
        Point created = ObdeVel.DEFENSE_POINT.get().m_20615_(l);
        if (created == null) {
            return null;
        }
        // An immutable copy is stored, so a mutable position passed in cannot change the point's
        // block later.
        created.block = pos.m_7949_();
        // The grace window is measured from birth too, so the first cleanup
        // pass does not see a new point as abandoned.
        created.wanted = now;
        // Stand at the bottom center of the block.
        created.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0, 0);
        // If the level refuses the entity, it is never recorded in POINTS, and null is returned.
        if (!l.m_7967_(created)) {
            return null;
        }
        POINTS.put(pos.m_121878_(), created.m_20148_());
        return created;
    }

    /**
     * Discards points that are dead, unwanted for over 60 ticks, or whose
     * block is no longer a target. Raider memory is left alone.
     */
    static void cleanup(ServerLevel l) {
        if (POINTS.isEmpty()) {
            return;
        }
        long now = l.m_46467_();
        var it = POINTS.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            Entity entity = l.m_8791_(e.getValue());
            // A point is kept only if it is alive, was wanted within the last 60 ticks, and its
            // block is still a target.
            boolean live = entity instanceof Point p && p.m_6084_()
                    && now - p.wanted <= 60
                    && RaidTargets.target(l.m_8055_(p.block));
            if (!live) {
                // The entity may already be gone; the map entry is dropped either way.
                if (entity != null) {
                    entity.m_146870_();
                }
                it.remove();
            }
        }
    }

    static int points() {
        return POINTS.size();
    }

    /** The block behind this point just broke. */
    static void broken(ServerLevel l, BlockPos pos) {
        // The entry is removed first, so the point is forgotten even when its entity cannot be
        // found.
        UUID id = POINTS.remove(pos.m_121878_());
        if (id != null && l.m_8791_(id) instanceof Point p) {
            p.m_146870_();
        }
    }

    /** Discards all points in the level and clears all cached state. */
    static void reset(ServerLevel l) {
        // Entities are discarded while their ids are still known; the no-argument reset then
        // clears the map.
        for (UUID id : POINTS.values()) {
            Entity entity = l.m_8791_(id);
            if (entity != null) {
                entity.m_146870_();
            }
        }
        reset();
    }

    /** Clears all cached state. */
    static void reset() {
        POINTS.clear();
        MINDS.clear();
        // Long.MIN_VALUE matches no real raid key, so the next blocks() call rebuilds the index.
        indexRaid = Long.MIN_VALUE;
        index = List.of();
        turrets = List.of();
        // With Long.MIN_VALUE as the last refresh, the next turrets() call refreshes.
        turretsAt = Long.MIN_VALUE;
    }

    /**
     * Invisible stand-in entity that raiders attack in place of a defense
     * block; hits from hostile mobs go to the block's digging progress.
     */
    public static final class Point extends Mob {
        Point(EntityType<? extends Mob> type, Level level) {
            super(type, level);
            m_21557_(true);
            m_6842_(true);
            m_20225_(true);
            m_20242_(true);
            f_19794_ = true;
        }

        BlockPos block = BlockPos.f_121853_;
        /** Game time this point was last wanted as a target. */
        long wanted;

        public boolean m_142391_() {
            return false;
        }

        public boolean m_6785_(double distance) {
            return false;
        }

        @Override
        public boolean m_20145_() {
            return true;
        }

        public boolean m_6094_() {
            return false;
        }

        @Override
        public boolean m_6087_() {
            return false;
        }

        public void m_7334_(Entity entity) {
        }

        public void m_7023_(Vec3 motion) {
            // Motion is zeroed on every travel step, so the point never moves from its block.
            m_20256_(Vec3.f_82478_);
        }

        protected float m_6431_(Pose pose, EntityDimensions dims) {
            // The eye sits 0.05 above the given height.
            return dims.f_20378_ + 0.05f;
        }

        @Override
        public boolean m_7301_(MobEffectInstance effect) {
            return false;
        }

        public boolean m_6673_(DamageSource source) {
            // Damage from anything other than a hostile mob counts as something this point is
            // immune to.
            return !(source.m_7639_() instanceof Mob m && BeaconCombat.hostile(m));
        }

        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            // Only hostile mobs hurt a point, and never by explosion; the
            // last argument flags indirect or tagged blows.
            if (!(m_9236_() instanceof ServerLevel l)) {
                return false;
            }
            // Explosions and non-hostile sources do nothing. A hostile hit returns true even
            // though the point itself takes no damage.
            if (!(source.m_7639_() instanceof Mob attacker)
                    || !BeaconCombat.hostile(attacker)
                    || source.m_269533_(DamageTypeTags.f_268415_)) {
                return false;
            }
            RaidDigging.hit(l, CampaignData.get(l), block, attacker,
                    Math.max(1f, amount),
                    source.m_269533_(DamageTypeTags.f_268524_)
                            || source.m_7640_() != attacker);
            return true;
        }

    }
}
