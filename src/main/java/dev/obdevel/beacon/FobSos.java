package dev.obdevel.beacon;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * Distress signals. One signal is open at a time. While an ACTIVE FOB exists and there is no Home raid
 * or raid warning, a random delay counts down and then a signal opens at a random ACTIVE FOB, handing
 * every player a map to it.
 *
 * Answering means reaching the FOB: a player standing in its zone with its villagers loaded starts a
 * raid there. Winning, losing, running out of time or losing the FOB closes the signal, changes the
 * FOB's state and burns the signal's maps. Villagers lost in the raid are recorded and can be brought
 * back by a repair paid in Ardent Energy.
 */
final class FobSos {
    private FobSos() {}

    private static final Random RANDOM = new Random();

    /**
     * Tag on issued distress-signal maps. The value is the signal's serial (FobData.sosSerial); it marks
     * the map for the handout/burn logic.
     */
    static final String MAP_TAG = "eternalSos";

    /** Consecutive checks a player has been at the open signal's fob with its villagers loaded; the raid starts on the third. */
    private static int settled = 0;

    // --- ticker --------------------------------------------------------------------------------------

    /** Runs once a second: counts down the open signal and watches for arrivals, or counts down to the next signal. */
    static void second(ServerLevel l, FobData d) {
        CampaignData campaign = CampaignData.get(l.m_7654_().m_129783_());
        boolean homeRaid = campaign.active();
        boolean homeWarning = homeWarning(campaign);

        FobData.Fob open = d.sosFob == 0 ? null : d.byId(d.sosFob);
        // A signal whose fob is gone or no longer ACTIVE is closed as REMOVED before anything
        // else, so the countdown and arrival checks below only ever see an ACTIVE fob.
        if (d.sosFob != 0 && (open == null || open.state != FobRules.State.ACTIVE)) {
            close(l, d, open, SosRules.End.REMOVED);
            open = null;
        }

        if (open != null) {
            if (SosRules.responseCounts(homeRaid, open.raidRunning())) {
                // The countdown runs once a second, so 20 ticks come off each call; it runs only
                // while SosRules.responseCounts allows it.
                d.sosLeft = Math.max(0, d.sosLeft - 20);
                d.m_77762_();
                if (d.sosLeft == 0) {
                    close(l, d, open, SosRules.End.EXPIRED);
                    return;
                }
            }
            if (!open.raidRunning()) {
                ServerPlayer here = null;
                for (ServerPlayer p : l.m_7654_().m_6846_().m_11314_()) {
                    if (arrived(l, open, p)) {
                        here = p;
                        break;
                    }
                }
                // The raid only starts once the villagers' chunks have stayed loaded for three checks.
                settled = here != null && villagersLoaded(l, open) ? settled + 1 : 0;
                if (here != null && settled >= SosRules.ARRIVE_SECONDS) {
                    settled = 0;
                    arrive(l, d, open, here, homeRaid);
                }
            } else {
                settled = 0;
            }
            return;
        }

        int active = d.count(FobRules.State.ACTIVE);
        if (!SosRules.counts(active, false, homeRaid, homeWarning)) {
            return;
        }
        // A clock at zero means no delay was drawn yet (or the last one ran out), so a fresh
        // random delay is drawn before counting down.
        if (d.sosClock <= 0) {
            d.sosClock = SosRules.delay(RANDOM.nextDouble());
        }
        // Clamped at zero so a delay that is not a multiple of 20 still lands on zero and fires.
        d.sosClock = Math.max(0, d.sosClock - 20);
        d.m_77762_();
        if (d.sosClock == 0) {
            fire(l, d, null);
        }
    }

    /** True while the Home campaign is in preparation and its raid warning is showing. */
    static boolean homeWarning(CampaignData c) {
        return c.installed() && c.phase.equals("preparation")
                && TacticalRules.raidWarning(TacticalRules.untilRaid(c.rewardTier, c.preparationTicks, c.respiteTicks));
    }

    /** The fob's chunk has its entities loaded, and so does every zone column whose chunk is present. */
    static boolean villagersLoaded(ServerLevel l, FobData.Fob f) {
        if (!l.m_143319_(ChunkPos.m_151388_(f.pos))) return false;
        for (long column : f.zoneColumns) {
            if (l.m_7232_(ChunkPos.m_45592_(column), ChunkPos.m_45602_(column)) && !l.m_143319_(column)) return false;
        }
        return true;
    }

    /** A living, non-spectating player in this level and inside the fob's zone counts as arrived. */
    static boolean arrived(ServerLevel l, FobData.Fob f, ServerPlayer p) {
        return p.m_9236_() == l && p.m_6084_() && !p.m_5833_()
                && FobZone.contains(FobZone.of(l, f), p.m_20183_());
    }

    /**
     * Open a distress signal at a chosen FOB or, with chosen == null, at a random ACTIVE one. Fires only
     * when no signal is open; returns the fob called, or null.
     */
    static FobData.Fob fire(ServerLevel l, FobData d, FobData.Fob chosen) {
        // Only one signal may be open; a second call while one is open returns without touching
        // the clock.
        if (d.sosFob != 0) return null;
        ArrayList<FobData.Fob> active = new ArrayList<>();
        for (FobData.Fob f : d.fobs.values()) {
            // Harvester fobs never get a signal.
            if (f.state == FobRules.State.ACTIVE && !f.harvester) active.add(f);
        }
        // The random pick is drawn even when a fob is chosen, so RANDOM advances the same way
        // either way.
        int index = SosRules.pick(active.size(), RANDOM.nextDouble());
        FobData.Fob f = chosen != null ? chosen : (index < 0 ? null : active.get(index));
        // A chosen fob must be ACTIVE too; one picked from the list always is.
        if (f == null || f.state != FobRules.State.ACTIVE) {
            // Resetting the clock makes the next second draw a new delay instead of retrying at
            // once.
            d.sosClock = 0;
            return null;
        }

        d.sosFob = f.id;
        // 24 * 7 * 1000 ticks: one in-game hour is read as 1000 ticks (see time), so the signal
        // lasts 168 hours, seven days of play.
        d.sosLeft = SosRules.RESPONSE_TICKS;
        // A new serial makes every map of the earlier signal differ from the open one, so burn
        // destroys them.
        d.sosSerial++;
        d.sosMap = null; // a new signal forces a fresh map
        d.sosClock = 0;
        d.m_77762_();

        Fobs.announce(l, Component.m_237110_("gui.eternal_defense.fob.sos.called", f.name,
                time(d.sosLeft)).m_130940_(ChatFormatting.RED));
        for (ServerPlayer p : l.m_7654_().m_6846_().m_11314_()) {
            handout(p, d);
            p.m_6330_(SoundEvents.f_11699_, SoundSource.PLAYERS, 1.0f, 0.7f);
        }
        log("SOS called at {} ({} ticks to answer)", f.name, d.sosLeft);
        Fobs.refreshScreens(l, f);
        return f;
    }

    /** A player reached the signal's fob: start its raid, or tell why not. */
    static void arrive(ServerLevel l, FobData d, FobData.Fob f, ServerPlayer p, boolean homeRaid) {
        switch (SosRules.arrival(homeRaid, f.raidRunning(), Fobs.raidsPossible(l))) {
            case HOME_RAID -> {
                Fobs.say(p, "fob.sos.home_raid", f.name);
                return;
            }
            case NO_RAIDS -> {
                Fobs.say(p, "fob.raid.impossible");
                return;
            }
            case RAID_RUNNING -> { return; }
            default -> { }
        }

        // The effect is removed first so the fresh 600-tick level-0 effect replaces any stronger
        // or longer one the player carries.
        p.m_21195_(MobEffects.f_19594_);
        p.m_7292_(new MobEffectInstance(MobEffects.f_19594_, 600, SosRules.OMEN_AMPLIFIER, false, false, true));
        // A failed start leaves the effect given above on the player, so it is taken off again.
        Raid raid = l.m_8905_().m_37963_(p);
        if (raid == null) { // no raid could start here
            p.m_21195_(MobEffects.f_19594_);
            Fobs.say(p, "fob.raid.impossible");
            return;
        }

        f.raidId = raid.m_37781_();
        f.raidVillagers = Fobs.tagVillagers(l, f);
        d.m_77762_();
        Fobs.announce(l, Component.m_237110_("gui.eternal_defense.fob.sos.raid",
                p.m_5446_(), f.name, f.raidVillagers, (f.raidVillagers + 1) / 2));
        Fobs.horn(l, f);
        log("{}: SOS raid {} started by {}", f.name, raid.m_37781_(), p.m_36316_().getName());
        Fobs.refreshScreens(l, f);
    }

    /** The signal's raid ended: a win or a loss closes the signal, anything else keeps it open. */
    static boolean raidEnded(ServerLevel l, FobData.Fob f, FobRules.Outcome outcome) {
        FobData d = FobData.get(l);
        // Raids at other fobs are not this signal's business; false tells the caller the outcome
        // was not handled here.
        if (d.sosFob != f.id) return false;
        if (outcome == FobRules.Outcome.WON) {
            close(l, d, f, SosRules.End.WON);
        } else if (outcome == FobRules.Outcome.LOST) {
            close(l, d, f, SosRules.End.LOST);
        } else {
            // An outcome that is neither a win nor a loss keeps the signal open with its remaining
            // time, and players are told they can try again.
            Fobs.announce(l, Component.m_237110_("gui.eternal_defense.fob.sos.again",
                    f.name, time(d.sosLeft)));
        }
        return true;
    }

    /** The fob was removed: its open signal cannot be answered after all. */
    static void removed(ServerLevel l, FobData.Fob f) {
        FobData d = FobData.get(l);
        if (d.sosFob == f.id) {
            close(l, d, f, SosRules.End.REMOVED);
        }
    }

    /**
     * Close the open signal and burn its maps.
     */
    static void close(ServerLevel l, FobData d, FobData.Fob f, SosRules.End end) {
        d.sosFob = 0;
        d.sosLeft = 0;
        d.sosMap = null;
        // Every close, a win included, starts a new random delay, so the next signal never follows
        // at once.
        d.sosClock = SosRules.delay(RANDOM.nextDouble()); // always a fresh delay - even a won one
        d.m_77762_();
        // f is null when the signal's fob no longer exists; the signal data is still reset and
        // maps burned.
        if (f != null) {
            FobRules.State before = f.state;
            f.state = SosRules.after(f.state, end);
            if (f.state != before) {
                log("{}: {} -> {} ({})", f.name, before, f.state, end);
            }
            switch (end) {
                case WON -> Fobs.announce(l, Component.m_237110_("gui.eternal_defense.fob.sos.won", f.name));
                case LOST -> Fobs.announce(l, Component.m_237110_("gui.eternal_defense.fob.sos.lost", f.name));
                case EXPIRED -> Fobs.announce(l, Component.m_237110_("gui.eternal_defense.fob.sos.expired", f.name));
                default -> Fobs.announce(l, Component.m_237110_("gui.eternal_defense.fob.sos.off", f.name));
            }
            Fobs.refreshScreens(l, f);
        }
        // Burning runs after sosFob is zeroed, so every tagged map counts as finished and is
        // destroyed.
        for (ServerPlayer p : l.m_7654_().m_6846_().m_11314_()) {
            burn(p, d);
        }
    }

    // --- the signal item -----------------------------------------------------------------------------

    /** The signal's map, marked with a red X at the fob and scaled from the beacon and fob positions (TacticalRules.mapScale). */
    static ItemStack map(ServerLevel l, FobData d, FobData.Fob f) {
        // The cached map is reused only while its tag carries the open signal's serial; a missing
        // cache or an older serial rebuilds it.
        if (d.sosMap == null || d.sosMap.m_128469_("tag").m_128454_(MAP_TAG) != d.sosSerial) {
            var campaign = CampaignData.get(l.m_7654_().m_129783_());
            // Without an installed campaign the beacon stands in at the fob itself, so the map is
            // scaled and centred on the fob alone.
            int bx = campaign.installed() ? campaign.beacon.m_123341_() : f.pos.m_123341_();
            int bz = campaign.installed() ? campaign.beacon.m_123343_() : f.pos.m_123343_();
            int scale = TacticalRules.mapScale(bx, bz, f.pos.m_123341_(), f.pos.m_123343_());
            ItemStack map = Hunts.centredMap(l, TacticalRules.mapCentre(bx, f.pos.m_123341_()),
                    TacticalRules.mapCentre(bz, f.pos.m_123343_()), scale);
            MapItem.m_42850_(l, map);
            MapItemSavedData.m_77925_(map, f.pos, "+", MapDecoration.Type.RED_X);
            map.m_41714_(Component.m_237110_("gui.eternal_defense.fob.sos.map", f.name)
                    .m_130940_(ChatFormatting.RED));
            // The serial tag lets handout and burn recognise this signal's map.
            map.m_41784_().m_128356_(MAP_TAG, d.sosSerial);
            // The map is stored as a tag; each handout returns a new stack read from it.
            d.sosMap = map.m_41739_(new CompoundTag());
            d.m_77762_();
        }
        return ItemStack.m_41712_(d.sosMap);
    }

    /** Give one copy of the open signal's map when the player carries none. */
    static void handout(ServerPlayer p, FobData d) {
        ServerLevel l = p.f_8924_.m_129783_();
        FobData.Fob f = d.sosFob == 0 ? null : d.byId(d.sosFob);
        if (f == null) return;
        // A player already holding a map of this serial gets no second copy, so repeated logins or
        // calls give one map at most.
        if (!carries(p, d.sosSerial)) {
            Hunts.give(p, map(l, d, f));
        }
    }

    /** The signal-map serial a stack carries, or 0. */
    static long serial(ItemStack s) {
        // Only filled maps with a tag can carry a serial; any other stack reads as 0, which never
        // matches a real serial because serials are incremented before use.
        return s.m_150930_(Items.f_42573_) && s.m_41782_() ? s.m_41783_().m_128454_(MAP_TAG) : 0;
    }

    static boolean carries(ServerPlayer p, long serial) {
        for (ItemStack s : p.m_150109_().f_35974_) {
            if (serial(s) == serial) return true;
        }
        // The offhand is checked too, because the main list covers only the main inventory.
        return serial(p.m_21206_()) == serial;
    }

    /** Destroy tagged maps of finished signals. */
    static void burn(ServerPlayer p, FobData d) {
        // The main inventory and the offhand are scanned; maps elsewhere, such as in containers,
        // stay untouched.
        var runs = List.of(p.m_150109_().f_35974_, p.m_150109_().f_35976_);
        int burned = 0;
        for (NonNullList<ItemStack> list : runs) {
            for (int i = 0; i < list.size(); i++) {
                long id = serial(list.get(i));
                // With no open signal every tagged map is finished; with one open, only maps of
                // other serials are destroyed.
                if (id != 0 && (d.sosFob == 0 || id != d.sosSerial)) {
                    list.set(i, ItemStack.f_41583_);
                    burned++;
                }
            }
        }
        if (burned > 0) {
            p.m_284548_().m_8767_(ParticleTypes.f_123744_,
                    p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 10, 0.3, 0.4, 0.3, 0.02);
            p.m_6330_(SoundEvents.f_11937_, SoundSource.PLAYERS, 0.6f, 1.0f);
        }
    }

    /** On login: finished maps are burned, the open signal's map is handed out. */
    static void login(ServerPlayer p) {
        FobData d = FobData.get(p.f_8924_.m_129783_());
        burn(p, d);
        handout(p, d);
    }

    // --- villager loss -------------------------------------------------------------------------------

    /** Records a villager lost in the fob's raid, for the roster and a later repair. */
    static void lost(ServerLevel l, FobData.Fob f, Villager v) {
        CompoundTag r = new CompoundTag();
        // Unnamed villagers get a name derived from their UUID.
        String name = v.m_8077_() ? v.m_7770_().getString()
                : SosRules.villagerName(v.m_20148_().getMostSignificantBits(),
                        v.m_20148_().getLeastSignificantBits());
        r.m_128359_("name", name);
        r.m_128359_("profession", BuiltInRegistries.f_256735_.m_7981_(v.m_7141_().m_35571_()).toString());
        r.m_128405_("level", v.m_7141_().m_35576_());
        r.m_128379_("baby", v.m_6162_());
        r.m_128365_("data", v.m_20240_(new CompoundTag()));
        f.deadVillagers.add(r);
        while (f.deadVillagers.size() > SosRules.MAX_RECORDS) f.deadVillagers.remove(0); // keep only the 64 latest records
        FobData.get(l).m_77762_();
        log("{}: {} ({} {}) lost in the raid", f.name, name,
                r.m_128461_("profession"), r.m_128451_("level"));
    }

    /** The repair price: each lost villager's cost by level, plus the base for a DOWN fob (SosRules.repairCost). */
    static int cost(FobData.Fob f) {
        int[] each = new int[f.deadVillagers.size()];
        for (int i = 0; i < each.length; i++) {
            each[i] = Economy.fobRepairVillager(f.deadVillagers.m_128728_(i).m_128451_("level"));
        }
        // A DOWN fob pays the base on top of the per-villager costs; other states pay only for the
        // villagers.
        return SosRules.repairCost(f.state == FobRules.State.DOWN, Economy.fobRepairBase(), each);
    }

    // --- repair --------------------------------------------------------------------------------------

    /**
     * Spend stored Ardent Energy to repair one fob: its lost villagers come back and its state is
     * restored. Returns a result key.
     */
    static String repair(ServerPlayer p, FobData.Fob f) {
        ServerLevel l = p.m_284548_();
        FobData d = FobData.get(l);
        if (!SosRules.mayRepair(f.state, f.deadVillagers.size(), f.raidRunning())) {
            return "fob.result.no_repair";
        }

        int price = cost(f);
        // The price is paid before anything respawns; if the spend fails, nothing changes.
        if (!ArdentEnergy.spend(Supply.pack(p), price)) {
            return "fob.result.no_energy";
        }

        int back = 0;
        for (int i = 0; i < f.deadVillagers.size(); i++) {
            if (respawn(l, f, f.deadVillagers.m_128728_(i))) back++;
        }
        // The roster is cleared even for villagers that failed to spawn, so they are paid for and
        // not retried.
        f.deadVillagers = new ListTag();

        FobRules.State before = f.state;
        f.state = SosRules.repaired(f.state, f.activated);
        d.m_77762_();
        if (back > 0) {
            // Tag the returned villagers as this fob's.
            Fobs.tagVillagers(l, f);
        }

        Fobs.announce(l, Component.m_237110_(before == FobRules.State.DOWN
                ? "gui.eternal_defense.fob.repaired" : "gui.eternal_defense.fob.villagers_back",
                p.m_5446_(), f.name, back));
        log("{}: repaired by {} for {} Ardent ({} villagers back, {} -> {})",
                f.name, p.m_36316_().getName(), price, back, before, f.state);
        // A repair that leaves the fob PLANTED calls a raid at once; a failure maps to a
        // "fob.raid." result key.
        if (f.state == FobRules.State.PLANTED) {
            String problem = Fobs.callRaid(l, f, p);
            return problem == null ? "fob.result.repaired_raid" : "fob.raid." + problem;
        }
        return before == FobRules.State.DOWN ? "fob.result.repaired" : "fob.result.villagers_back";
    }

    /** One recorded villager back near the fob. False when he cannot be spawned. */
    static boolean respawn(ServerLevel l, FobData.Fob f, CompoundTag record) {
        Villager v = EntityType.f_20492_.m_20615_(l);
        if (v == null) return false;

        // A copy is edited so the stored record keeps all its keys for later reads.
        CompoundTag data = record.m_128469_("data").m_6426_();
        // Strip what would misplace or stall him or clash with the living entity.
        for (String key : List.of("UUID", "Pos", "Motion", "Rotation", "Health", "DeathTime", "HurtTime",
                "HurtByTimestamp", "Fire", "Air", "FallDistance", "ActiveEffects", "Brain",
                "Leash", "Passengers", "SleepingX", "SleepingY", "SleepingZ", "AbsorptionAmount")) {
            data.m_128473_(key);
        }
        try {
            v.m_20258_(data);
        } catch (RuntimeException ex) {
            // An unreadable record brings back a plain villager instead.
            log("{}: a lost villager's record could not be read ({}); a plain villager comes instead", f.name, ex.toString());
            v = EntityType.f_20492_.m_20615_(l);
            if (v == null) return false;
        }
        // Health is stripped from the record, so the villager is set to full health here.
        v.m_21153_(v.m_21233_());

        BlockPos at = spot(l, f.pos);
        v.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, RANDOM.nextFloat() * 360.0f, 0.0f);
        // Tagging the returned villager with the fob id links it to this fob before it enters the
        // world.
        v.getPersistentData().m_128356_("eternalFob", f.id);
        if (!l.m_7967_(v)) return false;
        l.m_8767_(ParticleTypes.f_123748_, v.m_20185_(), v.m_20186_() + 1.0, v.m_20189_(), 8, 0.3, 0.5, 0.3, 0.0);
        return true;
    }

    /**
     * A standable block in a ring 2 to 5 blocks around the fob for the returning villager, falling back
     * to two blocks above the fob.
     */
    static BlockPos spot(ServerLevel l, BlockPos fob) {
        for (int r = 2; r <= 5; r++) {
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                // Heights are tried nearest first, level, then one up, one down, then two, so the
                // closest standable block at each distance wins.
                for (int dy : new int[] {0, 1, -1, 2, -2}) {
                    BlockPos c = fob.m_5484_(dir, r).m_6630_(dy);
                    if (SupportCalls.standable(l, c)) return c;
                }
            }
        }
        return fob.m_6630_(2);
    }

    // --- operator surfaces ---------------------------------------------------------------------------

    /** SOS and roster fields of one FOB, written into its state tag. */
    static void state(FobData d, FobData.Fob f, CompoundTag n) {
        if (d.sosFob == f.id) {
            n.m_128379_("sos", true);
            n.m_128356_("sosLeft", d.sosLeft);
        }
        ListTag lost = new ListTag();
        for (int i = 0; i < f.deadVillagers.size(); i++) {
            CompoundTag r = f.deadVillagers.m_128728_(i);
            CompoundTag row = new CompoundTag();
            row.m_128359_("name", r.m_128461_("name"));
            row.m_128359_("profession", r.m_128461_("profession"));
            row.m_128405_("level", r.m_128451_("level"));
            row.m_128405_("cost", Economy.fobRepairVillager(r.m_128451_("level")));
            lost.add(row);
        }
        n.m_128365_("lost", lost);
        // The base shows only for a DOWN fob, matching what cost charges.
        n.m_128405_("repairBase", f.state == FobRules.State.DOWN ? Economy.fobRepairBase() : 0);
        n.m_128405_("repairTotal", cost(f));
        n.m_128379_("mayRepair", SosRules.mayRepair(f.state, f.deadVillagers.size(), f.raidRunning()));
    }

    /** The open distress signal, if any, under "fobSos". */
    static void status(FobData d, CompoundTag n) {
        FobData.Fob f = d.sosFob == 0 ? null : d.byId(d.sosFob);
        if (f == null) return;
        CompoundTag s = new CompoundTag();
        s.m_128359_("name", f.name);
        s.m_128356_("left", d.sosLeft);
        s.m_128379_("raid", f.raidRunning());
        n.m_128365_("fobSos", s);
    }

    // --- copy -----------------------------------------------------------------------------------------

    /** Hours under a day, days and hours past it (a signal lasts up to a week). */
    static Component time(long ticks) {
        // Hours are ticks divided by 1000; e.g. 30000 ticks show as 1 day 6 hours, and anything
        // under 1000 shows as 1 hour rather than 0.
        long hours = Math.max(0, ticks) / 1000L;
        return hours >= 24
                ? Component.m_237110_("gui.eternal_defense.fob.sos.days", hours / 24, hours % 24)
                : Component.m_237110_("gui.eternal_defense.fob.sos.hours", Math.max(1, hours));
    }

    static String describe(ServerLevel l, FobData d) {
        FobData.Fob f = d.sosFob == 0 ? null : d.byId(d.sosFob);
        if (f != null) return "SOS open at " + f.name + ": " + d.sosLeft + " ticks of play to answer"
                + (f.raidRunning() ? ", its raid running" : "");
        // A positive clock means a delay is counting; zero means none has been drawn since the
        // last fire or load.
        return d.sosClock > 0
                ? "Next SOS in " + d.sosClock + " ticks of play (counts only with an ACTIVE FOB and no Home raid or raid warning)"
                : "No SOS clock running (no ACTIVE FOB yet)";
    }

    private static void log(String fmt, Object... args) {
        LogUtils.getLogger().info("[fob] " + fmt, args);
    }
}
