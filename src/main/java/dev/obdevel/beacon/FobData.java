package dev.obdevel.beacon;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent FOB registry: one {@link Fob} record per forward base or harvester,
 * saved with the overworld. {@link #m_7176_} writes the whole set under {@code fobs}.
 */
final class FobData extends SavedData {

    /**
     * This string is the save key; renaming it starts from an empty registry.
     */
    static final String NAME = "eternal_defense_fobs_v1";

    /** Slots in the persistent tribute depot - a double chest. */
    static final int DEPOT_SLOTS = 54;

    /**
     * One FOB's persistent record. Mutable on purpose: {@link Fob#dirty} marks the
     * owning FobData dirty so field edits persist.
     */
    static final class Fob {
        final long id;
        String name;
        BlockPos pos;
        long villageSection;        // the village this FOB annexed; 0 = none
        FobRules.State state = FobRules.State.PLANTED;
        boolean activated;
        long placedAt;

        // In-flight raid, saved so a reload mid-raid can pick it up again:
        // raidId ties the FOB to its raid (0 = none), raidVillagers counts the
        // villagers tied to it, deadVillagers lists the dead ones.
        int raidId;
        int raidVillagers;
        ListTag deadVillagers = new ListTag();

        // Per-FOB resource stockpile; also holds the mirrored worker count.
        CompoundTag stockpile = new CompoundTag();

        // Raw route tag; readRoute/writeRoute move it to and from the fields below.
        CompoundTag route = new CompoundTag();

        /** True for a harvester rather than a village FOB. */
        boolean harvester;
        /** Harvester output so far. */
        double harvested;
        /** This FOB's catapult, or null. */
        BlockPos catapult;

        Fob(long id) {
            this.id = id;
        }

        /**
         * A raidId of 0 means no raid, so any other value counts as a raid in progress.
         */
        boolean raidRunning() { return raidId != 0; }

        BlockPos deliveryGate;      // delivery-side gate of the route
        BlockPos receivingGate;     // receiving-side gate of the route
        boolean commissioned;
        long baseline;              // input to RouteRules.period; 0 = none
        long clock;                 // route clock, clamped to 0..576000 on load
        long nextPassive;           // passive cadence clock, gameTime; 0 = unseeded

        // Notes per id, persisted under "noted"; lastNoteAt is when the last was issued.
        final Map<String, Integer> note = new LinkedHashMap<>();
        long lastNoteAt;

        // Last delivery: its kind, item count and time.
        String lastKind = "";
        int lastItems;
        long lastAt;

        // Duration of the previous delivery trip.
        long lastTrip;

        /** Citizens assigned to run this FOB; mirrored into {@code stockpile}. */
        int workers;
        /** Which loot slots are enabled - see {@link RouteRules.Slot}. */
        final boolean[] slotOn = {true, true, true, true};
        int mine;
        int farm;
        int special;
        /** The FOB's specialty trade, rolled when it is placed. */
        RouteRules.Specialty specialty = RouteRules.Specialty.FISHING_HUSBANDRY;
        /** Tribute actually delivered per {@link RouteRules.Slot} slot. */
        final double[] tally = new double[RouteRules.Slot.values().length];
        /** The tribute depot; created lazily from the saved contents. */
        private SimpleContainer depot;
        private ListTag depotSaved; // loaded contents, held until the depot is first used
        Runnable dirty = () -> {};
        SimpleContainer depot() {
            if (depot == null) {
                depot = new SimpleContainer(DEPOT_SLOTS);
                // The listener is attached only after the saved contents are loaded, so restoring
                // them does not mark the registry dirty.
                if (depotSaved != null) depot.m_7797_(depotSaved);
                // Once the live container exists, depotTag reads from it and the saved list is no
                // longer needed.
                depotSaved = null;
                depot.m_19164_(c -> dirty.run());
            }
            return depot;
        }
        ListTag depotTag() {
            // Saving does not create the container, so a depot never opened writes back exactly
            // the list it loaded, or an empty list.
            return depot != null ? depot.m_7927_()
                : depotSaved != null ? depotSaved : new ListTag();
        }
        /** This FOB's claimed columns. Empty = unclaimed land. */
        long[] zoneColumns = new long[0];
        /** Research points banked here. */
        int researchXp;
        int level() { return RouteRules.level(researchXp); }
        /** A tribute knob's chosen setting; 0 for slots without one. */
        int choice(RouteRules.Slot slot) {
            return switch (slot) {
                case MINE -> mine; case FARM -> farm; case SPECIALTY -> special;
                default -> 0;
            };
        }
        /** This slot's effective loot for the chosen setting at the current level. */
        RouteRules.Loot loot(RouteRules.Slot slot) {
            return RouteRules.loot(slot, specialty,
                RouteRules.effectiveChoice(slot, specialty, choice(slot), level()));
        }
        /** Enabled slots, gate separation, crew, period and level in one object. */
        RouteRules.Yield yield() {
            return new RouteRules.Yield(slotOn, separation(), workers,
                baseline > 0 ? RouteRules.period(baseline) : 0L, level());
        }
        /** The loot of every slot, indexed by ordinal. */
        RouteRules.Loot[] loots() {
            RouteRules.Loot[] out = new RouteRules.Loot[RouteRules.Slot.values().length];
            for (RouteRules.Slot s : RouteRules.Slot.values()) out[s.ordinal()] = loot(s);
            return out;
        }
        /** Claim-zone visibility; shown by default. */
        boolean showZone = true;
        /** Pending shipment tags, persisted in the route tag. */
        final List<CompoundTag> shipments = new ArrayList<>();
        /** The catapult arm's pose; rest and yaw are persisted in the route tag. */
        CatapultRules.Motion motion = new CatapultRules.Motion(0);
        boolean hasRoute() { return deliveryGate != null && receivingGate != null; }
        /** Horizontal distance between the two gates; 0 without both. */
        double separation() {
            // Only the X and Z differences count. For example, gates at x=0, z=0 and x=3, z=4 are
            // 5 apart.
            return deliveryGate != null && receivingGate != null
                ? Math.sqrt(Math.pow(deliveryGate.m_123341_() - receivingGate.m_123341_(), 2)
                    + Math.pow(deliveryGate.m_123343_() - receivingGate.m_123343_(), 2)) : 0;
        }
    }

    long nextId = 1;
    /** Codename RNG salt: random per world, but saved so a FOB keeps its name
        across reloads. */
    long nameSalt = new java.util.Random().nextLong();

    /** Online tick counter, persisted with the registry. */
    long onlineTicks;

    /** SOS state: target FOB (0 = none), remaining amount, clock and serial.
        Cleared on load when its FOB is gone or nothing is left. */
    long sosClock;
    long sosFob;
    long sosLeft;
    long sosSerial;
    CompoundTag sosMap; // optional SOS payload

    final Map<Long, Fob> fobs = new LinkedHashMap<>();

    static FobData get(ServerLevel level) {
        // The registry always comes from the overworld's data storage, whichever level is passed
        // in, so every dimension shares one set of FOBs.
        return level.m_7654_().m_129783_().m_8895_()
            .m_164861_(FobData::load, FobData::new, NAME);
    }

    Fob byId(long id) { return fobs.get(id); }

    Fob at(BlockPos anchor) {
        // Lookup is a linear scan; the first FOB whose anchor matches is returned.
        for (Fob f : fobs.values()) if (f.pos.equals(anchor)) return f;
        return null;
    }

    /** codenames in use (all, or all except one - renaming a FOB to its own name is a no-op) */
    List<String> names(long except) {
        ArrayList<String> out = new ArrayList<>();
        for (Fob f : fobs.values()) if (f.id != except) out.add(f.name);
        return out;
    }

    int count(FobRules.State state) {
        int n = 0;
        // Harvesters are not counted, whatever their state.
        for (Fob f : fobs.values()) if (f.state == state && !f.harvester) n++;
        return n;
    }

    /** The village count (harvesters aren't villages). */
    int villages() {
        int n = 0;
        for (Fob f : fobs.values()) if (!f.harvester) n++;
        return n;
    }

    /** A harvester record: active from the start, with a harvester codename. */
    Fob addHarvester(BlockPos pos, long now) {
        // A harvester is added with no annexed village (0), then its name, specialty and state are
        // overridden.
        Fob f = add(pos, 0, now);
        f.harvester = true;
        // Passing its own id excludes the placeholder codename from the in-use list.
        f.name = HarvesterRules.name(nameSalt, f.id, names(f.id));
        f.specialty = RouteRules.Specialty.INFECTED;
        f.state = FobRules.State.ACTIVE;
        f.activated = true;
        m_77762_();
        return f;
    }

    Fob add(BlockPos pos, long villageSection, long now) {
        // Ids are handed out in sequence and never reused within a world.
        Fob f = new Fob(nextId++);
        f.pos = pos.m_7949_();
        f.villageSection = villageSection;
        f.placedAt = now;
        f.name = FobRules.freeCodename(nameSalt, f.id, names(f.id));
        // The specialty is rolled at random when the FOB is placed. Saving stores it by id, so it
        // stays fixed from then on.
        f.specialty = RouteRules.Specialty.rolled(new java.util.Random().nextInt(RouteRules.Specialty.ROLLED.size()));
        f.dirty = this::m_77762_;
        fobs.put(f.id, f);
        m_77762_();
        return f;
    }

    static FobData load(CompoundTag tag) {
        FobData data = new FobData();
        // Ids start at 1 because 0 means "none" in sosFob, and load drops any id at or below 0.
        data.nextId = Math.max(1, tag.m_128454_("nextId"));
        if (tag.m_128441_("nameSalt")) data.nameSalt = tag.m_128454_("nameSalt");
        // Negative counters and SOS amounts in a save are read back as 0.
        data.onlineTicks = Math.max(0, tag.m_128454_("onlineTicks"));
        data.sosClock = Math.max(0, tag.m_128454_("sosClock"));
        data.sosFob = tag.m_128454_("sosFob");
        data.sosLeft = Math.max(0, tag.m_128454_("sosLeft"));
        data.sosSerial = tag.m_128454_("sosSerial");
        // Type 10 is a compound tag; any other type under sosMap is ignored.
        if (tag.m_128425_("sosMap", 10)) data.sosMap = tag.m_128469_("sosMap");
        for (Tag t : tag.m_128437_("fobs", 10)) {
            // A broken record is logged and skipped alone instead of failing the whole load.
            try {
                CompoundTag c = (CompoundTag) t;
                // Records without id or pos, with a non-positive id or a duplicate id are dropped.
                if (!c.m_128441_("id") || !c.m_128441_("pos")) continue;
                Fob f = new Fob(c.m_128454_("id"));
                // A duplicate id keeps the first record seen; later records with the same id are
                // dropped.
                if (f.id <= 0 || data.fobs.containsKey(f.id)) continue;
                f.pos = BlockPos.m_122022_(c.m_128454_("pos"));
                f.villageSection = c.m_128454_("village");
                f.state = FobRules.State.of(c.m_128451_("state"));
                f.activated = c.m_128471_("activated");
                f.placedAt = c.m_128454_("placed");
                f.raidId = c.m_128451_("raid");
                f.raidVillagers = c.m_128451_("raidVillagers");
                f.showZone = !c.m_128441_("showZone") || c.m_128471_("showZone"); // absent = shown
                f.harvester = c.m_128471_("harvester");
                f.harvested = Math.max(0, c.m_128459_("harvested"));
                String name = FobRules.clean(c.m_128461_("name"));
                // A name is kept only if it is non-empty after cleaning and not already used by an
                // earlier record. Otherwise a fresh codename is generated, so loaded names stay
                // unique.
                f.name = !name.isEmpty() && !FobRules.contains(data.names(f.id), name)
                    ? name : FobRules.freeCodename(data.nameSalt, f.id, data.names(f.id));
                // Type 9 is a list tag, and its entries are read as compounds.
                if (c.m_128425_("dead", 9)) {
                    f.deadVillagers = c.m_128437_("dead", 10);
                }
                if (c.m_128425_("stockpile", 10)) {
                    f.stockpile = c.m_128469_("stockpile");
                }
                if (c.m_128425_("route", 10)) {
                    f.route = c.m_128469_("route");
                }
                // This has to be set before readRoute, which may call depot(). The depot's change
                // listener runs this hook, and with the no-op default those edits would never mark
                // the registry dirty.
                f.dirty = data::m_77762_;
                readRoute(f);
                data.fobs.put(f.id, f);
                // nextId ends above the highest loaded id, so new FOBs never reuse a saved id.
                data.nextId = Math.max(data.nextId, f.id + 1);
            } catch (RuntimeException ex) {
                LogUtils.getLogger()
                    .warn("[fob] skipped a broken FOB record: {}", ex.toString());
            }
        }
        // Drop a pending SOS whose FOB is gone or that has nothing left.
        if (data.sosFob != 0 && (!data.fobs.containsKey(data.sosFob) || data.sosLeft <= 0)) {
            data.sosFob = 0; data.sosLeft = 0; data.sosMap = null;
        }
        return data;
    }

    /** Copies the FOB's {@code route} tag onto its fields; inverse of writeRoute. */
    static void readRoute(Fob f) {
        CompoundTag route = f.route;
        if (route.m_128441_("delivery")) f.deliveryGate = BlockPos.m_122022_(route.m_128454_("delivery"));
        if (route.m_128441_("receiving")) f.receivingGate = BlockPos.m_122022_(route.m_128454_("receiving"));
        f.commissioned = route.m_128471_("commissioned");
        f.baseline = Math.max(0, route.m_128454_("baseline"));
        // The clock is clamped to 0..576000 so a corrupt or stale value cannot run outside the
        // route cycle.
        f.clock = Math.max(0, Math.min(RouteRules.CLOCK, route.m_128454_("clock")));
        f.nextPassive = Math.max(0, route.m_128454_("nextPassive"));
        f.lastNoteAt = route.m_128454_("lastNoteAt");
        f.lastKind = route.m_128461_("lastKind");
        f.lastItems = route.m_128451_("lastItems");
        f.lastAt = route.m_128454_("lastAt");
        f.lastTrip = route.m_128454_("lastTrip");
        // Workers are stored in the stockpile tag.
        f.workers = f.stockpile.m_128451_("workers");
        f.catapult = route.m_128441_("catapult") ? BlockPos.m_122022_(route.m_128454_("catapult")) : null;
        f.shipments.clear();
        for (Tag t : route.m_128437_("shipments", 10)) f.shipments.add((CompoundTag) t);
        // Without a saved yaw the arm starts at rest.
        f.motion = new CatapultRules.Motion(route.m_128457_("catapultRest"));
        // All three yaw fields get the saved value so the arm loads already settled at its yaw
        // rather than swinging over from rest.
        if (route.m_128441_("catapultYaw")) f.motion.target = f.motion.prevYaw = f.motion.yaw = route.m_128457_("catapultYaw");
        CompoundTag note = route.m_128469_("noted");
        // Only positive note counts are loaded, so zero and negative entries drop out.
        for (String id : note.m_128431_()) if (note.m_128451_(id) > 0) f.note.put(id, note.m_128451_(id));
        // The specialty is stored by id; records without one keep fishing and husbandry if their
        // older integer was husbandry, else get a specialty rolled from the FOB id.
        CompoundTag t = route.m_128469_("tribute");
        RouteRules.Specialty named = RouteRules.Specialty.byId(t.m_128461_("spec"));
        // Older records stored an integer specialty; 1 (mod 5) was husbandry, whose
        // special settings now come after the fishing loot.
        boolean wasHusbandry = named == null && t.m_128441_("specialty")
            && Math.floorMod(t.m_128451_("specialty"), 5) == 1;
        // Rolling from the id gives the same specialty on every load, so a record that has no
        // saved id does not change trade between reloads.
        f.specialty = named != null ? named
            : wasHusbandry ? RouteRules.Specialty.FISHING_HUSBANDRY
            : RouteRules.Specialty.rolled((int) f.id);
        if (t.m_128441_("on")) {
            byte[] on = t.m_128463_("on");
            // A saved mask shorter than slotOn leaves the remaining slots at their default of on.
            // Extra saved bytes are ignored.
            for (int i = 0; i < f.slotOn.length && i < on.length; i++) f.slotOn[i] = on[i] != 0;
        }
        // If a saved mask turns every slot off, the first slot is forced back on.
        if (RouteRules.enabled(f.slotOn) == 0) f.slotOn[0] = true; // at least one slot stays on
        f.mine = t.m_128451_("mine");
        f.farm = t.m_128451_("farm");
        f.special = t.m_128451_("special");
        // Those shifted records get their special setting moved past the fishing entries so the
        // same loot is still chosen. For example, a setting of 1 becomes 1 + FISHING_LOOT.size().
        if (wasHusbandry) f.special += RouteRules.FISHING_LOOT.size();
        long[] tally = t.m_128467_("tally");
        for (int i = 0; i < f.tally.length && i < tally.length; i++)
            f.tally[i] = Math.max(0, Double.longBitsToDouble(tally[i]));
        f.zoneColumns = t.m_128467_("zone");
        f.researchXp = Math.max(0, t.m_128451_("research"));
        if (t.m_128425_("depot", 9)) f.depotSaved = t.m_128437_("depot", 10);
        // Goods still held in the stockpile move into the depot, then the key is removed.
        CompoundTag gd = f.stockpile.m_128469_("goods");
        // Quantities are floored, so 2.7 becomes 2, and anything at or below 0 is skipped. Ids
        // that resolve to Items.f_41852_ are dropped. The key is removed afterwards either way, so
        // a later load never moves these goods a second time.
        for (String gid : List.copyOf(gd.m_128431_())) {
            int qty = (int) Math.floor(gd.m_128459_(gid));
            if (qty <= 0) continue;
            Item gi = BuiltInRegistries.f_257033_
                .m_7745_(new ResourceLocation(gid));
            if (gi != Items.f_41852_) f.depot().m_19173_(new ItemStack(gi, qty));
        }
        f.stockpile.m_128473_("goods");
    }

    /** Copies the FOB's fields into its {@code route} tag (and the worker count into
     *  its stockpile) so they are saved. */
    static void writeRoute(Fob f) {
        CompoundTag route = f.route;
        if (f.deliveryGate != null) route.m_128356_("delivery", f.deliveryGate.m_121878_());
        else route.m_128473_("delivery");
        if (f.receivingGate != null) route.m_128356_("receiving", f.receivingGate.m_121878_());
        else route.m_128473_("receiving");
        route.m_128379_("commissioned", f.commissioned);
        route.m_128356_("baseline", f.baseline);
        route.m_128356_("clock", f.clock);
        route.m_128356_("nextPassive", f.nextPassive);
        route.m_128356_("lastNoteAt", f.lastNoteAt);
        route.m_128359_("lastKind", f.lastKind);
        route.m_128405_("lastItems", f.lastItems);
        route.m_128356_("lastAt", f.lastAt);
        route.m_128356_("lastTrip", f.lastTrip);
        f.stockpile.m_128405_("workers", f.workers);
        if (f.catapult != null) route.m_128356_("catapult", f.catapult.m_121878_());
        else route.m_128473_("catapult");
        ListTag ships = new ListTag();
        // Copies of the shipment tags are saved, so later edits to the live list do not change the
        // saved list.
        for (CompoundTag c : f.shipments) ships.add(c.m_6426_());
        route.m_128365_("shipments", ships);
        route.m_128350_("catapultRest", f.motion.rest);
        route.m_128350_("catapultYaw", f.motion.yaw);
        // Notes are saved under "noted"; the old "note" key is removed.
        CompoundTag note = new CompoundTag();
        f.note.forEach(note::m_128405_);
        route.m_128365_("noted", note);
        // After saving under "noted", the old "note" key is removed so it cannot linger in the
        // record.
        route.m_128473_("note");
        CompoundTag t = new CompoundTag();
        t.m_128359_("spec", f.specialty.id());
        byte[] on = new byte[f.slotOn.length];
        for (int i = 0; i < on.length; i++) on[i] = (byte) (f.slotOn[i] ? 1 : 0);
        t.m_128382_("on", on);
        t.m_128405_("mine", f.mine);
        t.m_128405_("farm", f.farm);
        t.m_128405_("special", f.special);
        // doubles stored as their exact bits
        long[] tally = new long[f.tally.length];
        // Storing the bits keeps each fractional tally exact across saves.
        for (int i = 0; i < tally.length; i++) tally[i] = Double.doubleToLongBits(f.tally[i]);
        t.m_128388_("tally", tally);
        t.m_128388_("zone", f.zoneColumns);
        t.m_128405_("research", f.researchXp);
        t.m_128365_("depot", f.depotTag());
        route.m_128365_("tribute", t);
    }

    Fob byCatapult(BlockPos pos) {
        // pos.equals is called on the argument, so FOBs with no catapult (null) simply never
        // match.
        for (Fob f : fobs.values()) if (pos.equals(f.catapult)) return f;
        return null;
    }

    Fob byGate(BlockPos anchor) {
        for (Fob f : fobs.values())
            if (anchor.equals(f.deliveryGate) || anchor.equals(f.receivingGate)) return f;
        return null;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128356_("nextId", nextId);
        tag.m_128356_("nameSalt", nameSalt);
        tag.m_128356_("onlineTicks", onlineTicks);
        tag.m_128356_("sosClock", sosClock);
        tag.m_128356_("sosFob", sosFob);
        tag.m_128356_("sosLeft", sosLeft);
        tag.m_128356_("sosSerial", sosSerial);
        if (sosMap != null) tag.m_128365_("sosMap", sosMap);
        ListTag list = new ListTag();
        for (Fob f : fobs.values()) {
            CompoundTag c = new CompoundTag();
            c.m_128356_("id", f.id);
            c.m_128359_("name", f.name);
            c.m_128356_("pos", f.pos.m_121878_());
            c.m_128356_("village", f.villageSection);
            c.m_128405_("state", f.state.ordinal());
            c.m_128379_("activated", f.activated);
            c.m_128356_("placed", f.placedAt);
            c.m_128405_("raid", f.raidId);
            c.m_128405_("raidVillagers", f.raidVillagers);
            c.m_128379_("showZone", f.showZone);
            // harvested is written only for harvesters. On load a missing key reads as 0.
            if (f.harvester) {
                c.m_128379_("harvester", true);
                c.m_128347_("harvested", f.harvested);
            }
            // Refresh the route tag from the fields before it is saved.
            writeRoute(f);
            c.m_128365_("dead", f.deadVillagers);
            c.m_128365_("stockpile", f.stockpile);
            c.m_128365_("route", f.route);
            list.add(c);
        }
        tag.m_128365_("fobs", list);
        return tag;
    }
}
