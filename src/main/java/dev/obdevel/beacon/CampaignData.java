package dev.obdevel.beacon;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The campaign's saved state, kept with the overworld: the planted defense beacon and its base
 * zone, the phase ("preparation" between raids, "raid" while one runs) with its timers, the
 * running raid's state, the raid modifiers, the campaign's counters and the rewards waiting at
 * the beacon. {@link #m_7176_} and {@link #load} write and read every field. {@link #tick} runs the
 * raid cycle: preparation, the raid's waves and raiders, and the raid's end.
 */
final class CampaignData extends SavedData {

    /** The save key; renaming it starts a new campaign. */
    static final String NAME = "eternal_defense_campaign";

    /** Blocks the base zone reaches out from the beacon on each horizontal side. */
    static final int RADIUS = 32;
    /** Blocks the base zone reaches below the beacon. */
    static final int BELOW = 12;
    /** Blocks the base zone reaches above the beacon. */
    static final int ABOVE = 24;

    /** The beacon's health at raid tier 0. */
    static final int BASE_HEALTH = 1000;
    /** Health the beacon gains with each raid tier. */
    static final int HEALTH_PER_TIER = 200;

    /** Slots of the beacon's reward box: a double chest, as its six-row menu shows. */
    static final int REWARD_SLOTS = 54;

    // --- the beacon ----------------------------------------------------------

    /** The planted defense beacon, or null while none is planted. */
    BlockPos beacon;

    // --- the phase and its timers ---------------------------------------------

    /** "preparation" between raids, "raid" while one runs. */
    String phase = "preparation";
    /** Ticks of preparation so far; the raid is due at the reward tier's interval. */
    long preparationTicks;
    /** Bought break time: ticks added to the wait before the next raid. */
    long respiteTicks;

    // --- the running raid ----------------------------------------------------

    /** The raid's level. */
    int raidTier;
    /** The raid's type: "normal" or one of {@link RaidTypes#SPECIAL}. */
    String raidType = "normal";
    /** A hard raid brings half as many enemies again. */
    boolean hardRaid;
    /** The introductory raid, the campaign's first. */
    boolean introRaid;
    /** The current wave, from 1. */
    int wave;
    /** Ticks since the raid started. */
    long raidTicks;
    /** The beacon's health in this raid. */
    int health;
    /** Raiders of this raid, by UUID. */
    final Set<UUID> raiders = new LinkedHashSet<>();
    /** Raiders of this wave still to spawn. */
    int spawnRemaining;
    /** Defenders counted when the wave started; they set the raid's concurrent cap. */
    int wavePlayers;
    /** Elites this wave still owes. */
    int eliteLeft;
    /** Whether an elite has been announced this wave. */
    boolean eliteThisWave;
    /** Waves of this raid in which an elite showed up. */
    int eliteWaves;
    /** Whether the raid's boss was killed. */
    boolean bossKilled;
    /** The zone's blocks at the start of the raid, by packed position: what the raiders may damage and the map shows. */
    final Long2ObjectMap<BlockState> snapshot = new Long2ObjectOpenHashMap<>();
    /** Raider bridges and ladders, by packed position: the state each replaced, restored after the raid. */
    final Map<Long, BlockState> bridges = new LinkedHashMap<>();
    /** The after-action log of the running raid, or null outside one. */
    AfterAction.Log log;
    /** Filed after-action reports, newest first. */
    final List<CompoundTag> reports = new ArrayList<>();

    // --- modifiers -----------------------------------------------------------

    /** Modifier ids chosen for the next raid. */
    final Set<String> chosenMods = new LinkedHashSet<>();
    /** Modifier ids in force in the running raid. */
    final Set<String> activeMods = new LinkedHashSet<>();
    /** The type chosen for the next raid: "normal" or a special raid. */
    String nextRaidType = "normal";
    /** Whether the introductory raid has been won; modifiers open after it. */
    boolean introCompleted;

    // --- counters ------------------------------------------------------------

    /** Raids won. */
    int victories;
    /** Raids started in this campaign. */
    int raidsStarted;
    /** Counts campaigns on this world: a new beacon starts a new one. */
    int campaignSerial;
    /** The reward tier, which sets the interval between raids. */
    int rewardTier;
    /** The campaign's score, which sets its building tier. */
    int score;

    // --- rewards -------------------------------------------------------------

    /** Reward stacks waiting to go into the box, as saved item tags. */
    final List<CompoundTag> rewards = new ArrayList<>();
    /** The beacon's reward box. */
    final SimpleContainer rewardBox = new SimpleContainer(REWARD_SLOTS);

    /** The campaign of the world {@code level} belongs to, kept in the overworld's data storage. */
    static CampaignData get(ServerLevel level) {
        // Whichever level is passed in, the one campaign lives with the overworld.
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(CampaignData::load, CampaignData::new, NAME);
    }

    /** Whether a beacon is planted. */
    boolean installed() {
        return beacon != null;
    }

    /** Whether a raid is running on a planted beacon. */
    boolean active() {
        return installed() && phase.equals("raid");
    }

    /** Blocks the zone reaches out from the beacon on each horizontal side. */
    int radius() {
        return RADIUS;
    }

    /** Blocks the zone reaches below the beacon. */
    int below() {
        return BELOW;
    }

    /** Blocks the zone reaches above the beacon. */
    int above() {
        return ABOVE;
    }

    /**
     * Whether {@code pos} lies in the base zone: within {@link #radius} of the beacon on both
     * horizontal axes and from {@link #below} blocks under it to {@link #above} blocks over it.
     * Nothing is inside while no beacon is planted.
     */
    boolean inside(BlockPos pos) {
        // A null position is outside too.
        if (beacon == null || pos == null) return false;
        int dy = pos.m_123342_() - beacon.m_123342_();
        // Bounds are inclusive: the zone is 65 blocks across (32 each side of the beacon) and 37
        // tall (12 below, the beacon's layer, 24 above).
        return Math.abs(pos.m_123341_() - beacon.m_123341_()) <= radius()
                && Math.abs(pos.m_123343_() - beacon.m_123343_()) <= radius()
                && dy >= -below() && dy <= above();
    }

    /** The beacon's full health in this raid: {@link #BASE_HEALTH} and {@link #HEALTH_PER_TIER} a tier. */
    int maximumHealth() {
        // Tier 3 gives 1000 + 3 × 200 = 1600; a negative tier counts as 0.
        return BASE_HEALTH + HEALTH_PER_TIER * Math.max(0, raidTier);
    }

    /**
     * The percentage the running raid adds to its raiders' Ardent drops: its modifiers' and a
     * special raid's bonus; nothing outside a raid.
     */
    int dropBonus() {
        return phase.equals("raid") ? RaidModifiers.dropPercent(activeMods, raidType) : 0;
    }

    // --- the raid cycle --------------------------------------------------------

    /** Ticks a player must have stood near the beacon before the waves move on (chunks and raiders load). */
    static final int SETTLE_TICKS = 40;
    /** Ticks between state updates sent to the players near the beacon. */
    static final int SYNC_TICKS = 20;
    /** Ticks between a raider's route and siegecraft decisions. */
    static final int THINK_TICKS = 10;
    /** Blocks beyond the zone's edge at which the nearest spawn point lies. */
    static final int SPAWN_GAP = 8;
    /** Blocks of depth of the spawn band beyond {@link #SPAWN_GAP}. */
    static final int SPAWN_DEPTH = 16;
    /** Score a won raid earns for each wave it held out. */
    static final int SCORE_PER_WAVE = 100;
    /** Goal priority of a raider's siegecraft work: ahead of its attacks (2 and up), behind floating (0). */
    static final int WORK_PRIORITY = 1;

    /** Consecutive raid ticks with a player near the beacon; not saved, so a restart settles again. */
    private int defendedTicks;

    /**
     * The campaign's clock, once a server tick on the overworld: between raids it counts the
     * preparation towards the next raid and starts it when due; during a raid it runs the waves,
     * the raiders and the raid's end. Nothing happens while no beacon is planted.
     */
    static void tick(ServerLevel overworld) {
        CampaignData d = get(overworld);
        if (!d.installed()) return;
        // Any phase other than "raid", a stray saved value included, runs as preparation.
        if (d.phase.equals("raid")) d.raid(overworld);
        else d.prepare(overworld);
        // The panels show the countdown, the wave and the beacon's health from this state.
        if (overworld.m_46467_() % SYNC_TICKS == 0) BeaconNetwork.syncNearby(overworld, d);
    }

    /**
     * One tick of preparation: bought break time runs down first, then the preparation timer
     * counts up to the reward tier's interval ({@link TacticalRules#untilRaid}). A due raid starts
     * at raid hour with a player near the beacon; until then it waits.
     */
    private void prepare(ServerLevel l) {
        // While break time remains, the preparation timer stands still: the two never run in the
        // same tick.
        if (respiteTicks > 0) respiteTicks--;
        else if (preparationTicks < Rules.intervalDays(rewardTier) * TacticalRules.DAY) preparationTicks++;
        m_77762_();
        // A due raid needs all three: nothing left to wait, the hour check passing, and a player
        // near the beacon.
        if (TacticalRules.untilRaid(rewardTier, preparationTicks, respiteTicks) > 0
                || !Rules.raidHour(l.m_46468_()) || !defended(l)) return;
        startRaid(l);
    }

    /** Whether a player stands in the zone around the beacon. */
    private boolean defended(ServerLevel l) {
        for (ServerPlayer p : l.m_6907_()) if (ObdeVel.near(p, this)) return true;
        return false;
    }

    /**
     * Starts the raid: its level is the one the panel showed ({@link BeaconNetwork#prospectiveTier}),
     * its type the one chosen, the chosen modifiers come into force, the beacon is at full health,
     * the zone is recorded, the after-action log opens, and the first wave comes.
     */
    private void startRaid(ServerLevel l) {
        // Read before the phase changes: in a raid the prospective tier is the raid's own.
        raidTier = BeaconNetwork.prospectiveTier(l.m_7654_(), this);
        raidType = nextRaidType;
        // The chosen type is used up: each special raid has to be chosen anew.
        nextRaidType = "normal";
        introRaid = !introCompleted;
        phase = "raid";
        raidsStarted++;
        wave = 0;
        raidTicks = 0;
        health = maximumHealth();
        raiders.clear();
        spawnRemaining = 0;
        eliteLeft = 0;
        eliteThisWave = false;
        eliteWaves = 0;
        bossKilled = false;
        // Cleared so the first wave too waits for a defender to have stood there SETTLE_TICKS.
        defendedTicks = 0;
        RaidModifiers.begin(this);
        record(l);
        // After the health is set: the log keeps it as the raid's starting health.
        AfterAction.start(this);
        objective(l);
        ObdeVel.announce(l, Component.m_237110_("gui.eternal_defense.raid.started", RaidTypes.name(raidType), raidTier));
        startWave(l);
        // After the first wave's announcement, so nearby panels show wave 1 at once.
        BeaconNetwork.syncNearby(l, this);
    }

    /**
     * Records the zone's blocks as they stand, every one but air: what the raiders may damage,
     * what the report's map shows, and what a won raid repairs from.
     */
    private void record(ServerLevel l) {
        snapshot.clear();
        int x = beacon.m_123341_(), y = beacon.m_123342_(), z = beacon.m_123343_();
        // With this zone it reads 65 × 65 × 37 = 156,325 positions in one tick.
        for (BlockPos pos : BlockPos.m_121976_(x - radius(), y - below(), z - radius(), x + radius(), y + above(), z + radius())) {
            BlockState state = l.m_8055_(pos);
            // Air is left out, so the repair only ever fills places that held a block at the
            // start.
            if (!state.m_60795_()) snapshot.put(pos.m_121878_(), state);
        }
    }

    /**
     * The next wave: its size for the defenders near the beacon now, the veterans' pressure, the
     * raid's type and modifiers; and the elites it owes. One wave of the raid, fixed by the raid,
     * is the one that gets at least one elite below level 5 (the introductory raid's only one).
     */
    private void startWave(ServerLevel l) {
        // startRaid set wave to 0, so the first call makes it 1.
        wave++;
        wavePlayers = RaidBalance.defenders(l, this);
        spawnRemaining = RaidModifiers.attackers(Rules.waveEnemies(raidTier, wave, wavePlayers,
                Rules.veteranPressure(raidTier, victories), hardRaid), raidType, activeMods);
        // The chosen wave comes from the campaign and the raid's number, so a reload keeps it.
        int chosen = 1 + (int) Math.floorMod(TacticalRules.mix(campaignSerial, raidsStarted), (long) Rules.waves(raidTier));
        eliteLeft = introRaid ? Elites.introCount(wave, chosen)
                : Elites.count(raidTier, wave, chosen, l.f_46441_.m_188500_(), activeMods.contains("elite_cadre"));
        eliteThisWave = false;
        m_77762_();
        ObdeVel.announce(l, Component.m_237110_("gui.eternal_defense.raid.wave", wave, Rules.waves(raidTier)));
    }

    /**
     * One tick of the raid. The beacon at 0 health loses it. Every living raider is driven. The
     * waves move on only while a player has stood near the beacon for {@link #SETTLE_TICKS}, so
     * raiders that are merely not loaded yet are not taken for beaten: then raiders are spawned
     * one a tick up to the concurrent cap, and once a wave is spawned and beaten the next one
     * comes, or the raid is won after the last.
     */
    private void raid(ServerLevel l) {
        raidTicks++;
        m_77762_();
        // Checked before anything else, so a beacon at 0 ends the raid even with nobody near.
        if (health <= 0) {
            end(l, false, "beacon");
            return;
        }
        BeaconCombat.Objective target = objective(l);
        // The set is copied so driving raiders may change it without breaking the loop.
        for (UUID id : List.copyOf(raiders)) {
            // A raider that is not loaded is not driven but stays counted.
            if (l.m_8791_(id) instanceof Mob mob && mob.m_6084_()) drive(l, mob, target);
        }
        // Once every 20 raid ticks, whether or not a defender is near.
        if (raidTicks % 20 == 0) {
            RaidTargets.cleanup(l);
            RaidTypes.broadcast(l, this);
        }
        if (!defended(l)) {
            // Any gap restarts the settle count from zero.
            defendedTicks = 0;
            return;
        }
        // Pre-increment: with SETTLE_TICKS 40 the waves first move on during the 40th straight
        // tick with a defender.
        if (++defendedTicks < SETTLE_TICKS) return;
        // Dead, removed and defeated raiders are gone.
        raiders.removeIf(id -> !(l.m_8791_(id) instanceof Mob m) || !m.m_6084_() || SpecialForcesRaids.defeated(m));
        if (spawnRemaining > 0) {
            // At most one raider a tick, and none while the concurrent cap is reached.
            if (RaidBalance.canSpawn(l, this)) spawn(l);
        } else if (raiders.isEmpty()) {
            // Waves count from 1, so the end of wave 7 of 7 wins the raid.
            if (wave >= Rules.waves(raidTier)) end(l, true, "victory");
            else startWave(l);
        }
    }

    /**
     * Spawns one raider of the wave at a spawn point: its role and type from the raid's tier (a
     * grunt from the raid's type), the hardened and forced-march modifiers, then perhaps an elite.
     * The first raider of the wave {@link InfectedRules#raidMiniboss} names is the raid's boss. A
     * spawn point whose ground is not loaded is tried again next tick; a raider the level refuses
     * is dropped from the wave.
     */
    private void spawn(ServerLevel l) {
        BlockPos at = spawnPoint(l);
        // No loaded spawn point: spawnRemaining stays, so the same spawn is tried next tick.
        if (at == null) return;
        // The log names the boss once it has come, so it comes once.
        String role = log != null && log.boss.isEmpty() && InfectedRules.raidMiniboss(raidTier, hardRaid, wave, Rules.waves(raidTier))
                ? "boss" : RaidBalance.role(raidTier, l.f_46441_.m_188503_(100));
        var type = switch (role) {
            case "boss" -> InfectedMobs.type(InfectedRules.raidBoss(raidTier, raidType, l.f_46441_.m_188500_()));
            case "grunt" -> InfectedMobs.type(InfectedRules.raidSpecial(raidType, raidTier, l.f_46441_.m_188500_()));
            default -> RaidBalance.type(l, raidTier, role);
        };
        Mob mob = ObdeVel.raider(l, this, type, role, raidType, at);
        // A refused raider still counts as spawned below, so the wave does not wait for it.
        if (mob != null) {
            if (RaidModifiers.on(this, "hardened")) {
                Elites.modifier(mob, Attributes.f_22276_, Elites.RAID_HEALTH, "Hardened",
                        RaidModifiers.HARDENED_HEALTH, AttributeModifier.Operation.MULTIPLY_TOTAL);
                // Raising the cap does not heal, so the hardened raider starts at its new maximum.
                mob.m_21153_(mob.m_21233_());
            }
            if (RaidModifiers.on(this, "forced_march")) Elites.modifier(mob, Attributes.f_22279_, Elites.RAID_SPEED,
                    "Forced march", RaidModifiers.FORCED_MARCH_SPEED, AttributeModifier.Operation.MULTIPLY_TOTAL);
            // Rolled while this spawn still counts as remaining, as Elites.pick expects.
            Elites.Kind kind = Elites.roll(l, this, mob);
            // ObdeVel.raider logged the raider before it became an elite, so its kind is tallied here.
            if (kind != null && log != null) log.elites.merge(kind.id, 1, Integer::sum);
            mob.f_21345_.m_25352_(WORK_PRIORITY, new RaidDigging.WorkGoal(mob));
        }
        spawnRemaining--;
        m_77762_();
    }

    /**
     * A spawn point outside the zone: in a random wedge of {@link RaidSpawns} that the reports do
     * not tell the raiders to avoid (any wedge when all are), {@link #SPAWN_GAP} to
     * {@link #SPAWN_GAP} + {@link #SPAWN_DEPTH} blocks beyond the zone's edge, on the ground.
     * Null when that ground is not loaded.
     */
    private BlockPos spawnPoint(ServerLevel l) {
        boolean[] avoid = AfterAction.avoid(this);
        List<Integer> open = new ArrayList<>();
        // The avoid list may be shorter than the wedge count; wedges past its end count as open.
        for (int w = 0; w < RaidSpawns.WEDGES; w++) if (w >= avoid.length || !avoid[w]) open.add(w);
        // With every wedge avoided, all of them open again rather than none.
        if (open.isEmpty()) for (int w = 0; w < RaidSpawns.WEDGES; w++) open.add(w);
        int wedge = open.get(l.f_46441_.m_188503_(open.size()));
        // Each wedge spans 30 degrees (π/6): wedge 2 covers 60° to 90°, the random fraction
        // placing the point inside it.
        double a = (wedge + l.f_46441_.m_188500_()) * (Math.PI / 6);
        double cos = Math.cos(a), sin = Math.sin(a);
        // Dividing by the larger component makes the distance square, like the zone: the point
        // lies that many blocks out on its main axis.
        double reach = (radius() + SPAWN_GAP + l.f_46441_.m_188503_(SPAWN_DEPTH + 1)) / Math.max(Math.abs(cos), Math.abs(sin));
        // The main-axis distance is 32 + 8 + 0 to 16, so 40 to 56 blocks. At 45° the divisor is
        // about 0.707: 40 becomes a reach near 56.6, and cos × reach rounds back to 40 on both
        // axes.
        int x = beacon.m_123341_() + (int) Math.round(cos * reach);
        int z = beacon.m_123343_() + (int) Math.round(sin * reach);
        BlockPos column = new BlockPos(x, beacon.m_123342_(), z);
        // A point that still falls inside the zone, or whose column is not loaded, is given up for
        // this tick.
        if (RaidSpawns.insideZone(this, x, z) || !l.m_46805_(column)) return null;
        // The point sits on the topmost motion-blocking block of its column, leaves ignored, not
        // at the beacon's height.
        return l.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
    }

    /**
     * One tick of a raider: its arrival in the zone is logged, it takes the target
     * {@link RaidTargets#choose} picks (a player, a defense in the way, or the beacon's stand-in).
     * Every {@link #THINK_TICKS} it makes sure it has its work goal, walks on towards its goal when
     * it stands still, and {@link RaidDigging#think} plans a dig, bridge or ladder when it is held
     * up. A raider channeling a gate or defeated is left alone.
     */
    private void drive(ServerLevel l, Mob mob, BeaconCombat.Objective objective) {
        AfterAction.march(this, mob);
        // Such a raider keeps its target unchanged and does no thinking this tick.
        if (RaiderGates.channel(mob.m_20148_()) != null || SpecialForcesRaids.defeated(mob)) return;
        LivingEntity target = RaidTargets.choose(l, this, mob, objective);
        if (target != mob.m_5448_()) mob.m_6710_(target);
        // Raiders think on different ticks, spread by their entity id.
        if ((raidTicks + mob.m_19879_()) % THINK_TICKS != 0) return;
        // Goals are not saved, so a reloaded raider gets its work goal back here.
        if (mob.f_21345_.m_148105_().stream().noneMatch(g -> g.m_26015_() instanceof RaidDigging.WorkGoal)) {
            mob.f_21345_.m_25352_(WORK_PRIORITY, new RaidDigging.WorkGoal(mob));
        }
        PathNavigation nav = mob.m_21573_();
        // Only an idle raider with no dig job gets a new path; a working raider keeps its place.
        if (nav.m_26571_() && RaidDigging.job(mob) == null) {
            // A goal beyond the path range still gives a path as far as it reaches.
            Vec3 goal = RaidBridges.goal(this, mob);
            nav.m_26519_(goal.f_82479_, goal.f_82480_, goal.f_82481_, 1.0);
        }
        // Idle: no path leads on, so the raider is held up.
        RaidDigging.think(l, this, mob, nav.m_26571_());
    }

    /**
     * The beacon's stand-in that raiders attack: the one standing on the beacon, else a new one.
     * Null when none can be made.
     */
    private BeaconCombat.Objective objective(ServerLevel l) {
        List<BeaconCombat.Objective> found = l.m_6443_(BeaconCombat.Objective.class, new AABB(beacon).m_82400_(1.0),
                e -> e.m_6084_());
        // With several, the first found is used.
        if (!found.isEmpty()) return found.get(0);
        BeaconCombat.Objective made = ObdeVel.BEACON_OBJECTIVE.get().m_20615_(l);
        if (made == null) return null;
        made.m_7678_(beacon.m_123341_() + 0.5, beacon.m_123342_(), beacon.m_123343_() + 0.5, 0f, 0f);
        made.m_21530_();
        return l.m_7967_(made) ? made : null;
    }

    /**
     * Ends the raid. A won raid counts a victory, raises the reward tier, earns score for its waves,
     * completes the introduction and pays its Ardent Energy into the reward queue (the raid's pay
     * with its modifiers, one more for each wave with an elite, and a special raid's bonus); then
     * the report is filed, a won raid's zone is repaired from the record, the raiders left and the
     * beacon's stand-in are removed, and preparation starts again from zero.
     */
    private void end(ServerLevel l, boolean won, String outcome) {
        int pay = 0;
        if (won) {
            victories++;
            rewardTier++;
            // A won raid earns for every wave, so 7 waves give 700.
            score += SCORE_PER_WAVE * wave;
            introCompleted = true;
            pay = RaidModifiers.raised(Rules.raidArdent(raidTier), RaidModifiers.payoutPercent(activeMods)) + eliteWaves
                    + (RaidTypes.special(raidType) ? RaidTypes.bonusEnergy(raidTier) : 0);
            // The pay is split into full stacks and a rest: with stacks of 64, 150 goes in as 64,
            // 64 and 22; a pay of 0 queues nothing.
            for (int left = pay; left > 0;) {
                ItemStack stack = new ItemStack(ObdeVel.ARDENT_ENERGY.get());
                int n = Math.min(left, stack.m_41741_());
                stack.m_41764_(n);
                // Queued as item tags, not put in the box directly.
                rewards.add(stack.m_41739_(new CompoundTag()));
                left -= n;
            }
        }
        // Filed while the phase is still "raid", with the counters above in the report.
        AfterAction.finish(l, this, won, outcome);
        // Repair runs before the raiders are removed and before the snapshot it reads from is
        // cleared.
        if (won) repair(l);
        for (UUID id : raiders) {
            Entity e = l.m_8791_(id);
            if (e != null) e.m_146870_();
        }
        raiders.clear();
        for (BeaconCombat.Objective o : l.m_6443_(BeaconCombat.Objective.class, new AABB(beacon).m_82400_(1.0), e -> true)) {
            o.m_146870_();
        }
        RaidTargets.reset(l);
        RaidDigging.reset(l);
        snapshot.clear();
        spawnRemaining = 0;
        phase = "preparation";
        preparationTicks = 0;
        respiteTicks = 0;
        m_77762_();
        ObdeVel.announce(l, won ? Component.m_237110_("gui.eternal_defense.raid.won", pay)
                : Component.m_237115_("gui.eternal_defense.raid.lost"));
        RaidTypes.broadcast(l, this);
        BeaconNetwork.syncNearby(l, this);
    }

    /** Puts back every recorded block of the zone that is air now: what the raiders broke. */
    private void repair(ServerLevel l) {
        for (var e : Long2ObjectMaps.fastIterable(snapshot)) {
            BlockPos pos = BlockPos.m_122022_(e.getLongKey());
            // Only air is refilled: a block changed or placed since the start stays as it is.
            if (l.m_8055_(pos).m_60795_()) l.m_7731_(pos, e.getValue(), 3);
        }
    }

    // --- saving --------------------------------------------------------------

    /** Writes every field; the keys must stay in step with {@link #load}. */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // No key while no beacon is planted; load then leaves the field null.
        if (beacon != null) tag.m_128356_("beacon", beacon.m_121878_());
        tag.m_128359_("phase", phase);
        tag.m_128356_("preparationTicks", preparationTicks);
        tag.m_128356_("respiteTicks", respiteTicks);

        tag.m_128405_("raidTier", raidTier);
        tag.m_128359_("raidType", raidType);
        tag.m_128379_("hardRaid", hardRaid);
        tag.m_128379_("introRaid", introRaid);
        tag.m_128405_("wave", wave);
        tag.m_128356_("raidTicks", raidTicks);
        tag.m_128405_("health", health);
        ListTag ids = new ListTag();
        // UUIDs go as their string form, which load parses back.
        for (UUID id : raiders) ids.add(StringTag.m_129297_(id.toString()));
        tag.m_128365_("raiders", ids);
        tag.m_128405_("spawnRemaining", spawnRemaining);
        tag.m_128405_("wavePlayers", wavePlayers);
        tag.m_128405_("eliteLeft", eliteLeft);
        tag.m_128379_("eliteThisWave", eliteThisWave);
        tag.m_128405_("eliteWaves", eliteWaves);
        tag.m_128379_("bossKilled", bossKilled);
        tag.m_128365_("snapshot", states(snapshot));
        ListTag laid = new ListTag();
        bridges.forEach((p, s) -> laid.add(state(p, s)));
        tag.m_128365_("bridges", laid);
        // The log is written only while one is open; load leaves it null without the key.
        if (log != null) tag.m_128365_("log", log.save());
        ListTag filed = new ListTag();
        filed.addAll(reports);
        tag.m_128365_("reports", filed);

        tag.m_128365_("chosenMods", strings(chosenMods));
        tag.m_128365_("activeMods", strings(activeMods));
        tag.m_128359_("nextRaidType", nextRaidType);
        tag.m_128379_("introCompleted", introCompleted);

        tag.m_128405_("victories", victories);
        tag.m_128405_("raidsStarted", raidsStarted);
        tag.m_128405_("campaignSerial", campaignSerial);
        tag.m_128405_("rewardTier", rewardTier);
        tag.m_128405_("score", score);

        ListTag queued = new ListTag();
        queued.addAll(rewards);
        tag.m_128365_("rewards", queued);
        tag.m_128365_("rewardBox", rewardBox.m_7927_());
        return tag;
    }

    /** Reads what {@link #m_7176_} wrote; a missing key leaves the field at its start value. */
    static CampaignData load(CompoundTag tag) {
        CampaignData d = new CampaignData();
        if (tag.m_128441_("beacon")) d.beacon = BlockPos.m_122022_(tag.m_128454_("beacon"));
        if (tag.m_128441_("phase")) d.phase = tag.m_128461_("phase");
        // A missing number key reads as 0, the same as the field's start value.
        d.preparationTicks = tag.m_128454_("preparationTicks");
        d.respiteTicks = tag.m_128454_("respiteTicks");

        d.raidTier = tag.m_128451_("raidTier");
        if (tag.m_128441_("raidType")) d.raidType = tag.m_128461_("raidType");
        d.hardRaid = tag.m_128471_("hardRaid");
        d.introRaid = tag.m_128471_("introRaid");
        d.wave = tag.m_128451_("wave");
        d.raidTicks = tag.m_128454_("raidTicks");
        d.health = tag.m_128451_("health");
        // Type 8 is a list of strings.
        for (Tag t : tag.m_128437_("raiders", 8)) {
            // A malformed id is skipped alone rather than failing the whole campaign.
            try {
                d.raiders.add(UUID.fromString(t.m_7916_()));
            } catch (IllegalArgumentException ignored) {
                // not a UUID
            }
        }
        d.spawnRemaining = tag.m_128451_("spawnRemaining");
        d.wavePlayers = tag.m_128451_("wavePlayers");
        d.eliteLeft = tag.m_128451_("eliteLeft");
        d.eliteThisWave = tag.m_128471_("eliteThisWave");
        d.eliteWaves = tag.m_128451_("eliteWaves");
        d.bossKilled = tag.m_128471_("bossKilled");
        // Type 10 is a list of compounds.
        for (Tag t : tag.m_128437_("snapshot", 10)) {
            // The cast holds because only compound entries are listed for type 10.
            CompoundTag c = (CompoundTag) t;
            // Snapshot and bridge entries share one layout: the packed position under p, the state
            // under s.
            d.snapshot.put(c.m_128454_("p"), state(c));
        }
        for (Tag t : tag.m_128437_("bridges", 10)) {
            CompoundTag c = (CompoundTag) t;
            d.bridges.put(c.m_128454_("p"), state(c));
        }
        if (tag.m_128425_("log", 10)) d.log = AfterAction.Log.load(tag.m_128469_("log"));
        for (Tag t : tag.m_128437_("reports", 10)) d.reports.add((CompoundTag) t);

        for (Tag t : tag.m_128437_("chosenMods", 8)) d.chosenMods.add(t.m_7916_());
        for (Tag t : tag.m_128437_("activeMods", 8)) d.activeMods.add(t.m_7916_());
        if (tag.m_128441_("nextRaidType")) d.nextRaidType = tag.m_128461_("nextRaidType");
        d.introCompleted = tag.m_128471_("introCompleted");

        d.victories = tag.m_128451_("victories");
        d.raidsStarted = tag.m_128451_("raidsStarted");
        d.campaignSerial = tag.m_128451_("campaignSerial");
        d.rewardTier = tag.m_128451_("rewardTier");
        d.score = tag.m_128451_("score");

        for (Tag t : tag.m_128437_("rewards", 10)) d.rewards.add((CompoundTag) t);
        d.rewardBox.m_7797_(tag.m_128437_("rewardBox", 10));
        return d;
    }

    /** The snapshot as a list of {p: packed position, s: block state}. */
    private static ListTag states(Long2ObjectMap<BlockState> states) {
        ListTag out = new ListTag();
        for (var e : Long2ObjectMaps.fastIterable(states)) out.add(state(e.getLongKey(), e.getValue()));
        return out;
    }

    /** One position and its block state. */
    private static CompoundTag state(long pos, BlockState state) {
        CompoundTag c = new CompoundTag();
        c.m_128356_("p", pos);
        c.m_128365_("s", NbtUtils.m_129202_(state));
        return c;
    }

    /** The block state saved by {@link #state(long, BlockState)}. */
    private static BlockState state(CompoundTag c) {
        return NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), c.m_128469_("s"));
    }

    /** A set of ids as a list of strings. */
    private static ListTag strings(Set<String> ids) {
        ListTag out = new ListTag();
        for (String id : ids) out.add(StringTag.m_129297_(id));
        return out;
    }
}
