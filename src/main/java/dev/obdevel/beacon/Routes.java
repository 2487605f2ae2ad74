/*
 * Follows each online player who rides a rideable minecart, one position sample per tick. When the
 * cart's move since the last sample crosses the lanes of a fob's delivery or receiving gate, pass
 * asks RouteRules.step what that means and starts, advances, finishes or refuses a Run in RUNS.
 * Once every 20 clock ticks, second advances the fob data's online ticks, winds down overdue
 * clocks, makes passive deliveries, cancels runs whose rider or fob no longer qualifies, and
 * refreshes open screens. Hauls come out of the fob tallies through haul and go into its depot
 * through store, and what does not fit is credited back. The remaining methods serve the gate
 * blocks: placing, linking, picking up, the lamp signal, the screen state and button presses, with
 * TRACK and RUNS emptied on server start.
 */
package dev.obdevel.beacon;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

/**
 * Wires {@link RouteRules} to the world. Follows players riding minecarts through the rail gates,
 * keeps the open runs, runs the passive deliveries and the overdue clock, and serves the gate screen.
 *
 * <p>The tick returns at once while no player is online.</p>
 */
final class Routes {

    private Routes() {}

    /**
     * Last cart and position seen for one rider. A crossing is only tested between two samples
     * from the same cart, so switching carts never reads as a jump across a gate.
     */
    record Track(UUID cart, double x, double y, double z) {}

    /**
     * Keyed by player UUID. An entry is dropped when its player stops riding a rideable cart in
     * this level, on logout and on server start.
     */
    private static final Map<UUID, Track> TRACK = new HashMap<>();

    /** A ride in progress for one fob. */
    static final class Run {
        final UUID rider;
        final UUID cart;
        /**
         * Becomes RETURN on the COMMISSIONED or LOADED step.
         */
        RouteRules.Stage stage = RouteRules.Stage.OUTBOUND;
        /**
         * Level time when the run began. RESTARTED resets it, and outLeg is measured from it.
         */
        long start;
        /**
         * Level time when the current leg began. It drives the wrong-gate quiet period and the leg
         * timeout in second.
         */
        long legStart;
        /**
         * Ticks from start to the loading crossing. COMPLETE passes it to RouteRules.baseline
         * together with the return leg.
         */
        long outLeg;
        /**
         * Item count previewed at loading, shown to the rider only.
         */
        int load;

        Run(UUID rider, UUID cart, long now) {
            this.rider = rider;
            this.cart = cart;
            this.start = now;
            this.legStart = now;
        }
    }

    /**
     * Keyed by fob id, so a fob has at most one run at a time; putting a new run replaces the old
     * one.
     */
    static final Map<Long, Run> RUNS = new HashMap<>();

    /** Tolerance passed to the gate crossing test. */
    static final double SLACK = 0.2;

    /** Button ids from here pick the fob a receiving gate links to. */
    static final int LINK = 10;
    /** Button ids from here toggle a slot. */
    static final int TOGGLE = 20;
    /** Button ids from here choose tribute items: {@code CHOOSE + slot * CHOICES + index}. */
    static final int CHOOSE = 1000;
    /**
     * Width of each slot's id block. An index must stay below 100 or it reads as the next slot;
     * for example slot ordinal 2 with index 5 gives 1000 + 200 + 5 = 1205.
     */
    static final int CHOICES = 100;

    /**
     * Run on server start so that tracks and runs from one world never reach the next.
     */
    static void clear() {
        TRACK.clear();
        RUNS.clear();
    }

    /**
     * second runs when clock is a multiple of 20; crossings are tested on every call.
     */
    static void tick(ServerLevel l, int clock) {
        MinecraftServer server = l.m_7654_();
        // Because this return comes before second, with nobody online neither the online tick
        // count nor the overdue clocks nor the passive schedule advance.
        if (server.m_6846_().m_11309_() == 0) return;

        FobData d = FobData.get(l);
        // Follow riders through their carts rather than scanning for carts.
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            // Leaving the level, dismounting or riding a non-rideable cart drops the track, so the
            // first sample after remounting compares against nothing stale.
            if (p.m_9236_() != l || !(p.m_20202_() instanceof AbstractMinecart cart)
                    || cart.m_6064_() != AbstractMinecart.Type.RIDEABLE) {
                TRACK.remove(p.m_20148_());
                continue;
            }
            Vec3 now = cart.m_20182_();
            // The new sample is stored before the checks, so each call compares against the
            // immediately previous one; put hands back that previous sample.
            Track last = TRACK.put(p.m_20148_(), new Track(cart.m_20148_(), now.f_82479_, now.f_82480_, now.f_82481_));
            // A first sample or a changed cart gives no segment to test.
            if (last == null || !last.cart().equals(cart.m_20148_())) continue;

            // Every fob and both gate kinds are tested, so one move that crosses gates of two fobs
            // calls pass for each of them.
            for (FobData.Fob f : List.copyOf(d.fobs.values())) {
                for (RailGates.Kind kind : RailGates.Kind.values()) {
                    BlockPos gate = kind == RailGates.Kind.DELIVERY ? f.deliveryGate : f.receivingGate;
                    if (gate == null) continue;
                    // A cheap cut before the block is read: gates more than 8 blocks from the
                    // cart's current x or z are skipped. Height is not checked here.
                    if (Math.abs(gate.m_123341_() - now.f_82479_) > 8 || Math.abs(gate.m_123343_() - now.f_82481_) > 8) continue;
                    // Unloaded gate positions are never read, so they cannot trigger.
                    if (!l.m_46805_(gate)) continue;
                    BlockState state = l.m_8055_(gate);
                    // A fob can still hold a position whose block is no longer a gate; such
                    // entries are ignored.
                    if (!(state.m_60734_() instanceof RailGates.GateBlock)) continue;
                    Direction facing = state.m_61143_(RailGates.FACING);
                    // The segment from the previous sample to now is tested against a lane corner
                    // derived from the gate and its facing, with lanes along X when the facing
                    // lies on the X axis, a lane count of 2 and SLACK. Any nonzero result counts,
                    // whatever its sign.
                    BlockPos lanes = RailGates.laneCorner(gate, facing);
                    boolean alongX = facing.m_122434_() == Direction.Axis.X;
                    if (RouteRules.crossing(last.x(), last.y(), last.z(), now.f_82479_, now.f_82480_, now.f_82481_,
                            lanes.m_123341_(), lanes.m_123342_(), lanes.m_123343_(), alongX, 2, SLACK) != 0) {
                        pass(l, d, f, kind, p, cart);
                    }
                }
            }
        }

        // Every 20th clock value is one online second.
        if (clock % 20 == 0) second(l, d);
    }

    /**
     * Turns one gate crossing into a run step. A fob that is not working loses its run, and one
     * whose hasRoute is false is refused. Otherwise RouteRules.step gets the gate kind, the run's
     * stage or null, whether rider and cart match the run, whether the fob is commissioned and the
     * gate separation. The returned Step picks the branch.
     */
    static void pass(ServerLevel l, FobData d, FobData.Fob f, RailGates.Kind kind,
                     ServerPlayer p, AbstractMinecart cart) {
        if (!FobRules.working(f.state)) {
            say(p, "route.pass.fob_down", f.name);
            RUNS.remove(f.id);
            return;
        }
        if (!f.hasRoute()) {
            say(p, "route.pass.no_partner", f.name);
            return;
        }
        Run run = RUNS.get(f.id);
        // True only when both the rider and the cart match; the same rider on another cart is not
        // the same run.
        boolean same = run != null && run.rider.equals(p.m_20148_()) && run.cart.equals(cart.m_20148_());
        double distance = f.separation();
        // Run timing uses the level's time from l, while the passive schedule uses d.onlineTicks,
        // which only second advances.
        long now = l.m_46467_();

        RouteRules.Step step = RouteRules.step(kind.gate(), run == null ? null : run.stage,
                same, f.commissioned, distance);
        switch (step) {
            case STARTED -> {
                // Any earlier run for this fob is replaced.
                RUNS.put(f.id, new Run(p.m_20148_(), cart.m_20148_(), now));
                say(p, f.commissioned ? "route.pass.started" : "route.pass.started_first", f.name);
                sound(p, SoundEvents.f_12210_.m_203334_(), 1.4f);
            }
            case RESTARTED -> {
                // Both the start and the leg are reset, so the outbound time is counted from this
                // crossing.
                run.legStart = now;
                run.start = now;
                say(p, "route.pass.restarted", f.name);
                sound(p, SoundEvents.f_12210_.m_203334_(), 1.2f);
            }
            case BUSY -> {
                say(p, "route.pass.busy", f.name);
                sound(p, SoundEvents.f_12507_, 1f);
            }
            case START_AT_HOME -> {
                say(p, "route.pass.start_at_home", f.name);
                sound(p, SoundEvents.f_12507_, 1f);
            }
            case WRONG_GATE -> {
                // The run is left untouched. The nudge only appears once the leg is older than
                // WRONG_GATE_QUIET ticks.
                if (now - run.legStart > RouteRules.WRONG_GATE_QUIET) say(p, "route.pass.wrong_gate"); // nudge, never cancel
            }
            case TOO_CLOSE -> {
                RUNS.remove(f.id);
                // The distance is truncated to whole blocks for the message.
                say(p, "route.pass.too_close", (int) distance, RouteRules.MIN_SEPARATION);
                sound(p, SoundEvents.f_12507_, 1f);
            }
            case COMMISSIONED -> {
                // The first loaded crossing commissions the route. The clamped outbound time
                // becomes the baseline, the overdue clock is refilled, and the first passive
                // delivery is set one period ahead in online ticks. From here on the run turns to
                // RETURN just as LOADED does.
                f.commissioned = true;
                f.baseline = RouteRules.clamp(now - run.start, distance);
                f.clock = RouteRules.CLOCK;
                f.nextPassive = d.onlineTicks + RouteRules.period(f.baseline);
                run.outLeg = now - run.start;
                run.stage = RouteRules.Stage.RETURN;
                run.legStart = now;
                // The preview is taken after outLeg is set, because load looks ahead by that many
                // ticks.
                run.load = load(d, f, run.outLeg);
                d.m_77762_();
                say(p, "route.pass.commissioned", f.name, seconds(f.baseline), run.load);
                sound(p, SoundEvents.f_12275_, 1f);
                Fobs.announce(l, Component.m_237110_(
                        "gui.eternal_defense.route.opened", f.name, p.m_5446_(), seconds(f.baseline)));
            }
            case LOADED -> {
                run.outLeg = now - run.start;
                run.stage = RouteRules.Stage.RETURN;
                run.legStart = now;
                run.load = load(d, f, run.outLeg);
                say(p, "route.pass.loaded", run.load, f.name);
                sound(p, SoundEvents.f_12019_, 0.8f);
            }
            case COMPLETE -> {
                RUNS.remove(f.id);
                // The baseline is recomputed from the outbound leg and the return leg (now minus
                // legStart). The clock is refilled and the passive schedule restarts one period
                // out.
                f.baseline = RouteRules.baseline(run.outLeg, now - run.legStart, distance);
                f.clock = RouteRules.CLOCK;
                long period = RouteRules.period(f.baseline);
                f.nextPassive = d.onlineTicks + period;
                d.m_77762_();
                // A full depot still counts the ride: baseline, clock and schedule are already
                // saved above, and only the haul is skipped.
                if (full(f)) { // checked before hauling so nothing is taken from the tallies
                    say(p, "route.pass.complete_full", 8L);
                    sound(p, SoundEvents.f_12507_, 1f);
                    return;
                }
                // The number of trips comes from the online ticks since the last haul against the
                // period. haul sets lastTrip to now, so the next count starts here.
                Map<String, Integer> brought = haul(f, RouteRules.rideTrips(sinceLast(d, f, 0), period), d.onlineTicks);
                // store returns only what fit; the rest has gone back on the tallies.
                int stored = store(d, f, brought, "ride");
                say(p, "route.pass.complete", stored, 8L);
                sound(p, SoundEvents.f_12275_, 1.3f);
                if (stored > 0) Fobs.announce(l, Component.m_237110_(
                        "gui.eternal_defense.route.delivered_ride", f.name, p.m_5446_(), goods(brought)));
            }
            default -> {}
        }
    }

    /**
     * Online ticks since the fob last hauled, looking {@code ahead} ticks forward; a huge value
     * before the first haul.
     */
    static long sinceLast(FobData d, FobData.Fob f, long ahead) {
        // Example: onlineTicks 12000, ahead 400 and lastTrip 10000 give 2400. A lastTrip of 0 is
        // read as never hauled.
        return f.lastTrip == 0 ? Long.MAX_VALUE / 4 : d.onlineTicks + ahead - f.lastTrip;
    }

    /** What the finished ride would haul, worked out on a copy of the tallies. */
    static int load(FobData d, FobData.Fob f, long outLeg) {
        // It looks ahead by the outbound leg time and uses the same period that the haul at
        // completion would use.
        double trips = RouteRules.rideTrips(sinceLast(d, f, outLeg), RouteRules.period(f.baseline));
        // trip runs on a clone of the tallies, so the real ones are untouched until the ride
        // completes.
        return RouteRules.total(RouteRules.trip(f.tally.clone(), f.loots(), f.yield(), trips));
    }

    /** One online second: overdue clocks, passive deliveries, run cancellation and open screens. */
    static void second(ServerLevel l, FobData d) {
        // This is the only place onlineTicks grows: 20 per call.
        d.onlineTicks += 20;
        long now = d.onlineTicks;
        boolean dirty = false;
        for (FobData.Fob f : d.fobs.values()) {
            // Harvester fobs are handed off whole and skip the route logic below.
            if (f.harvester) {
                DrillHarvester.second(l, d, f);
                continue;
            }
            boolean active = FobRules.working(f.state);
            boolean full = full(f);

            if (active && f.commissioned && f.clock > 0) {
                // Counts down 20 per second and stops at 0. The announcement fires once, because
                // later seconds fail the clock > 0 test; for example 30 goes to 10, then to 0 with
                // the announcement.
                f.clock = Math.max(0, f.clock - 20);
                dirty = true;
                if (f.clock == 0) {
                    Fobs.announce(l, Component.m_237110_("gui.eternal_defense.route.overdue", f.name));
                }
            }

            // When passive delivery is not allowed, the schedule is cleared, so once it is allowed
            // again the first delivery is a full period away.
            if (!f.hasRoute() || f.baseline <= 0
                    || !RouteRules.passive(active, f.commissioned, f.clock, full)) {
                f.nextPassive = 0;
            } else {
                long period = RouteRules.period(f.baseline);
                // The schedule is reset when it is unset or lies more than one period ahead, for
                // example after the baseline shrank. With now 1000, period 600 and nextPassive
                // 2000, the test 2000 > 1600 sets it to 1600.
                if (f.nextPassive == 0 || f.nextPassive > now + period) {
                    f.nextPassive = now + period;
                } else if (now >= f.nextPassive) {
                    // One trip per period. What does not fit goes back on the tallies inside
                    // store, and what was brought is added to the note for a batched announcement.
                    Map<String, Integer> brought = haul(f, 1, now);
                    store(d, f, brought, "passive");
                    for (Map.Entry<String, Integer> e : brought.entrySet()) f.note.merge(e.getKey(), e.getValue(), Integer::sum);
                    f.nextPassive = now + period;
                    dirty = true;
                }
            }

            // Notes are batched, so each fob announces at most once per NOTE_TICKS of online time.
            if (!f.note.isEmpty() && now - f.lastNoteAt >= RouteRules.NOTE_TICKS) {
                Fobs.announce(l, Component.m_237110_(
                        "gui.eternal_defense.route.delivered", f.name, goods(f.note)));
                f.note.clear();
                f.lastNoteAt = now;
                dirty = true;
            }
        }

        // A snapshot, so runs can be removed from RUNS inside the loop.
        for (Map.Entry<Long, Run> e : List.copyOf(RUNS.entrySet())) {
            FobData.Fob f = d.byId(e.getKey());
            Run run = e.getValue();
            ServerPlayer rider = l.m_7654_().m_6846_().m_11259_(run.rider);
            String reason = null;
            // The reasons are checked in order and the first match wins. It becomes the message
            // key suffix, as in route.cancel.timeout.
            if (f == null || !FobRules.working(f.state)) {
                reason = "fob_down";
            } else if (!f.hasRoute()) {
                reason = "gate_gone";
            } else if (rider == null) {
                reason = "logout";
            } else if (!rider.m_6084_()) {
                reason = "death";
            } else if (rider.m_9236_() != l) {
                reason = "dimension";
            } else if (!(rider.m_20202_() instanceof AbstractMinecart cart)
                    || !cart.m_20148_().equals(run.cart)) {
                reason = "dismount";
            } else if (l.m_46467_() - run.legStart > RouteRules.legTimeout(f.baseline)) {
                reason = "timeout";
            }
            if (reason != null) {
                RUNS.remove(e.getKey());
                if (rider != null) {
                    // When the fob is gone, an empty name fills the argument.
                    say(rider, "route.cancel." + reason, f == null ? "" : f.name);
                    sound(rider, SoundEvents.f_12507_, 1f);
                }
            }
        }

        if (dirty) d.m_77762_();

        // Open gate and fob screens that pass the menu's check are re-sent each second with their
        // stored message, so countdowns stay current.
        for (ServerPlayer p : l.m_7654_().m_6846_().m_11314_()) {
            if (p.f_36096_ instanceof RailGates.GateMenu menu && menu.m_6875_(p)) {
                open(p, menu.pos, menu.message);
            } else if (p.f_36096_ instanceof FobBlocks.FobMenu menu && menu.m_6875_(p)) {
                Fobs.open(p, menu.pos, menu.message);
            }
        }
    }

    /**
     * Takes {@code trips} trips' worth of tribute out of the tallies, plus infected ardent energy
     * when the infected specialty slot is on.
     */
    static Map<String, Integer> haul(FobData.Fob f, double trips, long now) {
        // lastTrip is set before the haul, so sinceLast counts from this moment.
        f.lastTrip = now;
        RouteRules.Loot[] loots = f.loots();
        // Unlike load, trip works on the live tallies here.
        int[] n = RouteRules.trip(f.tally, loots, f.yield(), trips);
        Map<String, Integer> out = new LinkedHashMap<>();
        // Only positive counts are kept, and counts are merged by item id. The linked map keeps
        // loot order for the delivery message.
        for (int i = 0; i < n.length; i++) if (n[i] > 0) out.merge(loots[i].id(), n[i], Integer::sum);
        // Infected ardent energy is added only for the INFECTED specialty with the specialty slot
        // on.
        if (f.specialty == RouteRules.Specialty.INFECTED && f.slotOn[RouteRules.Slot.SPECIALTY.ordinal()]) {
            out.merge("eternal_defense:infected_ardent_energy", RouteRules.infectedArdent(trips), Integer::sum);
        }
        return out;
    }

    /**
     * Builds a stack from a registry id string through the item registry.
     */
    static ItemStack stack(String id, int count) {
        return new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id)), count);
    }

    /** Full when no active slot has room for another of its items. */
    static boolean full(FobData.Fob f) {
        // Slots that are off never prevent fullness, so with every slot off the depot reads as
        // full.
        for (RouteRules.Slot slot : RouteRules.Slot.values()) {
            if (!f.slotOn[slot.ordinal()]) continue;
            if (f.depot().m_19183_(stack(f.loot(slot).id(), 1))) return false;
        }
        return true;
    }

    /** Store a haul; whatever does not fit goes back on the tally. Returns the item count stored. */
    static int store(FobData d, FobData.Fob f, Map<String, Integer> haul, String kind) {
        // Each amount is inserted in pieces of at most the item's max stack size, and insertion
        // stops at the first piece that does not fit whole. Example: 150 items at 64 per stack:
        // the first 64 fit and 86 are left; of the next 64 only 54 fit, so left becomes 22 + 10 =
        // 32 and stored is 118.
        int stored = 0;
        RouteRules.Loot[] loots = f.loots();
        for (Map.Entry<String, Integer> e : haul.entrySet()) {
            int left = e.getValue();
            ItemStack item = stack(e.getKey(), 1);
            int max = Math.max(1, item.m_41741_());
            while (left > 0) {
                int n = Math.min(max, left);
                ItemStack rest = f.depot().m_19173_(stack(e.getKey(), n));
                // The insert hands back what it could not place.
                int put = n - rest.m_41613_();
                stored += put;
                left -= n;
                if (rest.m_41613_() > 0) {
                    left += rest.m_41613_();
                    break;
                }
            }
            // Only ids that match one of the fob's loots are credited back, at that loot's value
            // per item; for example 32 left at value 3 adds 96 to that tally.
            if (left > 0) {
                for (int i = 0; i < loots.length; i++) {
                    if (loots[i].id().equals(e.getKey())) {
                        f.tally[i] += left * loots[i].value();
                        break;
                    }
                }
            }
        }
        // The last-delivery fields only change when something was stored.
        if (stored > 0) {
            f.lastKind = kind;
            f.lastItems = stored;
            f.lastAt = d.onlineTicks;
        }
        // Marked changed even when nothing was stored, because the tallies may have been credited.
        d.m_77762_();
        if (stored > 0) log("{}: {} delivery of {} items into the storage", f.name, kind, stored);
        return stored;
    }

    /**
     * Empties the depot: into the player's inventory (dropping what does not fit) when one is given,
     * otherwise onto the ground at the receiving gate, or at the fob. Returns the number of stacks.
     */
    static int spill(ServerLevel l, FobData.Fob f, ServerPlayer p) {
        // Drops go to the receiving gate when it is set and loaded, otherwise to the fob position.
        // Every non-empty slot counts as a stack whichever branch takes it.
        int stacks = 0;
        BlockPos at = f.receivingGate != null && l.m_46805_(f.receivingGate) ? f.receivingGate : f.pos;
        for (int i = 0; i < f.depot().m_6643_(); i++) {
            ItemStack s = f.depot().m_8016_(i);
            if (s.m_41619_()) continue;
            stacks++;
            if (p != null) {
                // Whatever the inventory does not take is dropped at the player.
                if (!p.m_150109_().m_36054_(s)) p.m_36176_(s, false);
            } else if (l.m_46805_(at)) {
                // Dropped centred on the block, one block up.
                Containers.m_18992_(l, at.m_123341_() + 0.5, at.m_123342_() + 1, at.m_123343_() + 0.5, s);
            }
        }
        return stacks;
    }

    /** Amounts with item names, comma separated, for the delivery line. */
    static Component goods(Map<String, Integer> amounts) {
        // Zero and negative amounts are skipped, and commas only go between entries that are
        // shown.
        MutableComponent out = Component.m_237119_();
        boolean first = true;
        for (Map.Entry<String, Integer> e : amounts.entrySet()) {
            if (e.getValue() <= 0) continue;
            if (!first) out.m_130946_(", ");
            first = false;
            out.m_130946_(e.getValue() + " ").m_7220_(stack(e.getKey(), 1).m_41786_());
        }
        return out;
    }

    static long seconds(long ticks) {
        // Rounds to the nearest second; 30 ticks is 1.5 and gives 2.
        return Math.round(ticks / 20.0);
    }

    /** Whether a place attempt should fail, and why; null when it may go ahead. */
    static String placeProblem(ServerLevel l, RailGates.Spot spot, RailGates.Kind kind, ItemStack stack) {
        // The returned keys are checked in this order: level, rail spot, room, then the rules for
        // the gate kind.
        if (l.m_46472_() != Level.f_46428_) return "overworld";
        if (spot == null) return "rail";
        BlockPos anchor = spot.anchor();
        if (!RailGates.available(l, anchor, spot.facing())) return "no_room";
        if (kind == RailGates.Kind.DELIVERY) {
            FobData.Fob f = Fobs.zoneAt(l, anchor);
            if (f == null || f.harvester) return "not_fob";
            // A fob may hold one delivery gate; placing again at that same anchor is allowed.
            if (f.deliveryGate != null && !f.deliveryGate.equals(anchor)) return "has_gate";
        } else if (BaseZone.problem(l, anchor) != null) {
            return "zone";
        }
        return null;
    }

    /**
     * A delivery gate links to the fob whose zone holds it, if that fob has no delivery gate yet.
     * A receiving gate links to the fob id stored under "Fob" on the item, or opens the picker
     * when there is none.
     */
    static void placed(ServerLevel l, BlockPos pos, RailGates.Kind kind, ServerPlayer p, ItemStack stack) {
        FobData d = FobData.get(l);
        RailGates.GateEntity be = l.m_7702_(pos) instanceof RailGates.GateEntity g ? g : null;
        if (be == null) return;
        if (kind == RailGates.Kind.DELIVERY) {
            FobData.Fob f = Fobs.zoneAt(l, pos);
            if (f != null && !f.harvester && f.deliveryGate == null) {
                link(l, d, f, RailGates.Kind.DELIVERY, pos, be);
                if (p != null) say(p, "gate.linked", f.name);
            }
            return;
        }
        // An item without tags carries id 0.
        long carried = stack.m_41782_() ? stack.m_41783_().m_128454_("Fob") : 0;
        FobData.Fob f = d.byId(carried);
        if (f != null && f.receivingGate == null) {
            link(l, d, f, RailGates.Kind.RECEIVING, pos, be);
            if (p != null) say(p, "gate.linked", f.name);
        } else if (p != null) {
            open(p, pos, "", true); // nothing to link to: let them pick
        }
    }

    static void link(ServerLevel l, FobData d, FobData.Fob f, RailGates.Kind kind, BlockPos pos, RailGates.GateEntity be) {
        // The link replaces the gate field of that kind, and the entity is told the fob id.
        if (kind == RailGates.Kind.DELIVERY) f.deliveryGate = pos.m_7949_();
        else f.receivingGate = pos.m_7949_();
        f.commissioned = false; // a changed route has to be ridden again
        // The schedule is cleared and the run dropped, so nothing timed on the old route carries
        // over.
        f.nextPassive = 0;
        RUNS.remove(f.id);
        be.link(f.id);
        d.m_77762_();
        log("{}: {} linked at {}", f.name, kind.id, pos.m_123344_());
    }

    /**
     * Clears whichever gate field matches the position and drops the fob's run.
     */
    static void gateGone(ServerLevel l, BlockPos pos) {
        FobData d = FobData.get(l);
        FobData.Fob f = d.byGate(pos);
        if (f == null) return;
        if (pos.equals(f.deliveryGate)) f.deliveryGate = null;
        if (pos.equals(f.receivingGate)) f.receivingGate = null;
        RUNS.remove(f.id);
        d.m_77762_();
    }

    /**
     * Id 0 means unlinked.
     */
    static String nameFor(ServerLevel l, long id) {
        FobData.Fob f = id == 0 ? null : FobData.get(l).byId(id);
        return f == null ? "" : f.name;
    }

    /** Re-assert the link on every loaded gate this fob operates. */
    static void refreshNames(ServerLevel l, FobData.Fob f) {
        for (BlockPos pos : new BlockPos[]{f.deliveryGate, f.receivingGate}) {
            if (pos != null && l.m_46805_(pos) && l.m_7702_(pos) instanceof RailGates.GateEntity be) {
                be.link(f.id);
            }
        }
    }

    // --- What the block shows ---------------------------------------------------------------

    static void light(ServerLevel l, BlockPos pos, BlockState state, RailGates.GateEntity be) {
        // The entity's link only counts if the fob points back at this position; otherwise it is
        // cleared to 0 and the lamp shows the signal for no fob.
        FobData d = FobData.get(l);
        FobData.Fob f = be.fobId == 0 ? null : d.byId(be.fobId);
        boolean linked = f != null && (pos.equals(f.deliveryGate) || pos.equals(f.receivingGate));
        if (be.fobId != 0 && !linked) be.link(0);
        RouteRules.Signal signal = signal(l, d, linked ? f : null);
        RailGates.light(l, pos, state, RailGates.Lamp.of(signal));
    }

    static RouteRules.Signal signal(ServerLevel l, FobData d, FobData.Fob f) {
        // Unlinked gates are RED without consulting RouteRules.
        if (f == null) return RouteRules.Signal.RED;
        return RouteRules.signal(true, f.hasRoute(), FobRules.working(f.state), f.commissioned,
                f.clock, RUNS.containsKey(f.id), full(f));
    }

    // --- Opening the screen -----------------------------------------------------------------

    /** Holding the controller picks the gate up; anything else opens its screen. */
    static void use(ServerPlayer p, BlockPos anchor, ItemStack held) {
        // Holding the CONTROLLER item picks the gate up; any other item opens a new screen.
        if (held.m_150930_(ObdeVel.CONTROLLER.get())) {
            pickUp(p, anchor);
            return;
        }
        open(p, anchor, "", true);
    }

    /** Removes the gate and hands it back as an item that keeps its fob link. */
    static void pickUp(ServerPlayer p, BlockPos anchor) {
        ServerLevel l = p.m_284548_();
        BlockState state = l.m_8055_(anchor);
        if (!(state.m_60734_() instanceof RailGates.GateBlock gate)) return;
        // The fob link is copied into the item's "Fob" and "FobName" tags so that placing it again
        // can relink a receiving gate.
        long id = l.m_7702_(anchor) instanceof RailGates.GateEntity be ? be.fobId : 0;
        FobData.Fob f = FobData.get(l).byId(id);
        ItemStack stack = new ItemStack(gate.kind == RailGates.Kind.DELIVERY
                ? ObdeVel.DELIVERY_GATE_ITEM.get() : ObdeVel.RECEIVING_GATE_ITEM.get());
        if (f != null) {
            stack.m_41784_().m_128356_("Fob", f.id);
            stack.m_41784_().m_128359_("FobName", f.name);
        }
        // The block is removed before the item is given; if the inventory does not take it, it is
        // dropped at the player.
        l.m_7471_(anchor, false);
        if (!p.m_150109_().m_36054_(stack)) p.m_36176_(stack, false);
        say(p, "gate.picked_up");
    }

    static void open(ServerPlayer p, BlockPos anchor, String message) {
        open(p, anchor, message, false);
    }

    /**
     * @param fresh always open a new screen instead of refreshing one already open on this gate
     */
    static void open(ServerPlayer p, BlockPos anchor, String message, boolean fresh) {
        ServerLevel l = p.m_284548_();
        if (!(l.m_8055_(anchor).m_60734_() instanceof RailGates.GateBlock gate)) return;
        CompoundTag state = state(p, anchor, message);
        // A screen already open on this gate only gets the new state packet and message instead of
        // being reopened, unless fresh is set.
        if (!fresh && p.f_36096_ instanceof RailGates.GateMenu menu && menu.pos.equals(anchor)) {
            menu.message = message;
            BeaconNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Hunts.TableState(state));
            return;
        }
        MutableComponent title = Component.m_237115_("block.eternal_defense." + gate.kind.id);
        boolean storage = gate.kind == RailGates.Kind.RECEIVING;
        Container depot = depot(l, anchor);
        // The server-side menu starts with an empty tag. The client gets the anchor, the state and
        // the storage flag written in that order.
        NetworkHooks.openScreen(p, new SimpleMenuProvider((containerId, inv, player) ->
                new RailGates.GateMenu(containerId, inv, anchor, new CompoundTag(), storage, depot), title), buf -> {
            buf.m_130064_(anchor);
            buf.m_130079_(state);
            buf.writeBoolean(storage);
        });
        if (p.f_36096_ instanceof RailGates.GateMenu menu) menu.message = message;
    }

    /** The storage behind a receiving gate, or null when the gate is not a linked receiving gate. */
    static Container depot(ServerLevel l, BlockPos anchor) {
        // Only a receiving gate that its fob still names as receivingGate has a depot.
        if (!(l.m_8055_(anchor).m_60734_() instanceof RailGates.GateBlock gate)
                || gate.kind != RailGates.Kind.RECEIVING) return null;
        long id = l.m_7702_(anchor) instanceof RailGates.GateEntity be ? be.fobId : 0;
        FobData.Fob f = id == 0 ? null : FobData.get(l).byId(id);
        return f == null || !anchor.equals(f.receivingGate) ? null : f.depot();
    }

    static CompoundTag state(ServerPlayer p, BlockPos anchor, String message) {
        ServerLevel l = p.m_284548_();
        FobData d = FobData.get(l);
        CompoundTag n = new CompoundTag();
        // Callers check that the block is a gate before this cast.
        RailGates.GateBlock gate = (RailGates.GateBlock) l.m_8055_(anchor).m_60734_();
        long id = l.m_7702_(anchor) instanceof RailGates.GateEntity b ? b.fobId : 0;
        FobData.Fob f = id == 0 ? null : d.byId(id);
        // The entity's link counts only if the fob points back at this anchor.
        boolean linked = f != null && (anchor.equals(f.deliveryGate) || anchor.equals(f.receivingGate));
        n.m_128356_("gate", anchor.m_121878_());
        n.m_128359_("kind", gate.kind.id);
        n.m_128379_("linked", linked);
        n.m_128359_("message", message);
        n.m_128359_("signal", signal(l, d, linked ? f : null).id());
        if (linked) {
            double distance = f.separation();
            n.m_128359_("name", f.name);
            n.m_128359_("state", f.state.id());
            n.m_128379_("partner", f.hasRoute());
            n.m_128379_("commissioned", f.commissioned);
            n.m_128356_("clock", f.clock);
            n.m_128356_("clockMax", RouteRules.CLOCK);
            n.m_128379_("warn", RouteRules.warning(f.clock));
            n.m_128405_("distance", (int) Math.round(distance));
            n.m_128405_("minDistance", RouteRules.MIN_SEPARATION);
            n.m_128356_("baseline", f.baseline);
            long period = f.baseline > 0 ? RouteRules.period(f.baseline) : 0;
            // -1 means no passive delivery is scheduled; otherwise the ticks left, never below 0.
            n.m_128356_("nextIn", f.nextPassive > 0 ? Math.max(0, f.nextPassive - d.onlineTicks) : -1);
            n.m_128356_("period", period);
            n.m_128379_("riding", RUNS.containsKey(f.id));
            n.m_128359_("lastKind", f.lastKind);
            n.m_128405_("lastItems", f.lastItems);
            // -1 means nothing has been delivered yet.
            n.m_128356_("lastAgo", f.lastAt > 0 ? d.onlineTicks - f.lastAt : -1);
            tribute(f, n);
        }
        if (gate.kind == RailGates.Kind.RECEIVING) {
            ListTag options = new ListTag();
            for (FobData.Fob o : d.fobs.values()) {
                // Lists fobs that are not harvesters and have no receiving gate or have this one,
                // using the same filter button uses to map LINK + index back to a fob.
                if (o.harvester || (o.receivingGate != null && !o.receivingGate.equals(anchor))) continue;
                CompoundTag row = new CompoundTag();
                row.m_128356_("id", o.id);
                row.m_128359_("name", o.name);
                row.m_128359_("state", o.state.id());
                row.m_128379_("current", o.receivingGate != null);
                options.add(row);
            }
            n.m_128365_("options", options);
        }
        return n;
    }

    /** Writes the tribute figures, the storage use and the per-slot choices into the screen state. */
    static void tribute(FobData.Fob f, CompoundTag n) {
        double distance = f.separation();
        long period = f.baseline > 0 ? RouteRules.period(f.baseline) : 0;
        n.m_128359_("specialty", f.specialty.id());
        // The shown worker count is capped at MAX_WORKERS.
        n.m_128405_("villagers", Math.min(RouteRules.MAX_WORKERS, f.workers));
        n.m_128347_("bonus", RouteRules.distanceBonus(distance));
        n.m_128347_("tripsPerHour", RouteRules.tripsPerHour(period));
        n.m_128347_("valuePerHour", RouteRules.perHour(distance, f.workers));
        n.m_128405_("level", f.level());
        n.m_128405_("researchXp", f.researchXp);
        n.m_128379_("full", full(f));
        int used = 0;
        for (int i = 0; i < f.depot().m_6643_(); i++) if (!f.depot().m_8020_(i).m_41619_()) used++;
        n.m_128405_("stored", used);
        n.m_128405_("depotSlots", f.depot().m_6643_());
        ListTag slots = new ListTag();
        for (RouteRules.Slot slot : RouteRules.Slot.values()) {
            CompoundTag row = new CompoundTag();
            RouteRules.Loot loot = f.loot(slot);
            boolean on = f.slotOn[slot.ordinal()];
            row.m_128359_("slot", slot.id());
            row.m_128379_("on", on);
            row.m_128405_("choice", f.choice(slot));
            row.m_128359_("item", loot.id());
            // An off slot shows 0, and the infected specialty shows a fixed 1.0 per trip.
            row.m_128347_("perTrip", !on ? 0 : slot == RouteRules.Slot.SPECIALTY
                    && f.specialty == RouteRules.Specialty.INFECTED
                    ? 1.0 : RouteRules.itemsPerTrip(slot, loot, f.yield()));
            row.m_128379_("mayToggle", RouteRules.mayToggle(f.slotOn, slot));
            row.m_128347_("research", RouteRules.slotMultiplier(slot, f.level()));
            // True when the effective choice differs from the stored choice wrapped into the
            // option count; for example choice 7 with 5 options wraps to 2.
            row.m_128379_("fallback",
                    RouteRules.effectiveChoice(slot, f.specialty, f.choice(slot), f.level())
                            != Math.floorMod(f.choice(slot), RouteRules.options(slot, f.specialty).size()));
            slots.add(row);
        }
        n.m_128365_("slots", slots);
    }

    /** Handles a button press on the gate screen; every id is checked against the current state. */
    static void button(ServerPlayer p, BlockPos anchor, int id) {
        ServerLevel l = p.m_284548_();
        if (!(p.f_36096_ instanceof RailGates.GateMenu menu) || !menu.m_6875_(p)
                || !menu.pos.equals(anchor)) return;
        if (!(l.m_8055_(anchor).m_60734_() instanceof RailGates.GateBlock gate)
                || !(l.m_7702_(anchor) instanceof RailGates.GateEntity be)) {
            return;
        }
        // Ids from TOGGLE up to one per slot toggle a slot, and ids from CHOOSE up pick items;
        // both go to choose. Ids from LINK up to TOGGLE - 1 (10 to 19) link fobs. Ids not in these
        // ranges do nothing.
        if (id >= TOGGLE && id < TOGGLE + RouteRules.Slot.values().length || id >= CHOOSE) {
            choose(p, anchor, be, id);
            return;
        }
        // Only receiving gates link from the screen.
        if (gate.kind != RailGates.Kind.RECEIVING || id < LINK || id >= TOGGLE) return;

        FobData d = FobData.get(l);
        List<FobData.Fob> options = new ArrayList<>();
        for (FobData.Fob o : d.fobs.values()) {
            if (!o.harvester && (o.receivingGate == null || o.receivingGate.equals(anchor))) options.add(o);
        }
        int index = id - LINK;
        // The index no longer matches a listed fob.
        if (index < 0 || index >= options.size()) {
            open(p, anchor, "gate.result.gone");
            return;
        }
        FobData.Fob target = options.get(index);
        if (anchor.equals(target.receivingGate)) {
            open(p, anchor, "gate.result.same");
            return;
        }
        // The fob this gate served first loses its receiving gate, its commissioning and its run,
        // before the target is linked.
        FobData.Fob old = be.fobId == 0 ? null : d.byId(be.fobId);
        if (old != null && anchor.equals(old.receivingGate)) {
            old.receivingGate = null;
            old.commissioned = false;
            RUNS.remove(old.id);
        }
        link(l, d, target, RailGates.Kind.RECEIVING, anchor, be);
        p.m_6915_();
        // A new screen shows the result.
        open(p, anchor, "gate.result.linked", true);
    }

    /** Button id for a slot option; kept next to {@link #choose} so the two cannot drift. */
    static int chooseButton(RouteRules.Slot slot, int index) {
        // Example: slot ordinal 1 with index 3 gives 1103.
        return CHOOSE + slot.ordinal() * CHOICES + index;
    }

    /** Toggle a slot or pick its item, validated against the gate it was pressed on. */
    static void choose(ServerPlayer p, BlockPos anchor, RailGates.GateEntity be, int id) {
        ServerLevel l = p.m_284548_();
        FobData d = FobData.get(l);
        // The fob must still point back at this gate, or the press is answered with "gone".
        FobData.Fob f = be.fobId == 0 ? null : d.byId(be.fobId);
        if (f == null || !(anchor.equals(f.deliveryGate) || anchor.equals(f.receivingGate))) {
            open(p, anchor, "gate.result.gone");
            return;
        }
        String result;
        if (id < CHOOSE) {
            // button only passes ids in the toggle range here, so the slot index is valid.
            RouteRules.Slot slot = RouteRules.Slot.values()[id - TOGGLE];
            if (!RouteRules.mayToggle(f.slotOn, slot)) {
                result = "gate.result.last_slot";
            } else {
                f.slotOn[slot.ordinal()] = !f.slotOn[slot.ordinal()];
                result = f.slotOn[slot.ordinal()] ? "gate.result.slot_on" : "gate.result.slot_off";
            }
        } else {
            // Example: id 1205 gives slot 2, index 5.
            int slotIndex = (id - CHOOSE) / CHOICES;
            int index = (id - CHOOSE) % CHOICES;
            if (slotIndex < 0 || slotIndex >= RouteRules.Slot.values().length) {
                open(p, anchor, "");
                return;
            }
            RouteRules.Slot slot = RouteRules.Slot.values()[slotIndex];
            List<RouteRules.Loot> options = RouteRules.options(slot, f.specialty);
            // The EMERALD slot has no choice; such presses and out-of-range ones only reopen the
            // screen.
            if (slot == RouteRules.Slot.EMERALD || index < 0 || index >= options.size()) {
                open(p, anchor, "");
                return;
            }
            if (!RouteRules.unlocked(options.get(index), f.level())) {
                open(p, anchor, "gate.result.locked");
                return;
            }
            // MINE and FARM keep their own choice, and every other slot writes special.
            switch (slot) {
                case MINE -> f.mine = index;
                case FARM -> f.farm = index;
                default -> f.special = index;
            }
            result = "gate.result.chosen";
        }
        d.m_77762_();
        log("{}: {} set the tribute: {}", f.name, p.m_36316_().getName(), result);
        // The change shows on every gate this fob operates: refresh the other viewers too.
        for (BlockPos pos : new BlockPos[]{f.deliveryGate, f.receivingGate}) {
            if (pos == null) continue;
            for (ServerPlayer viewer : l.m_7654_().m_6846_().m_11314_()) {
                if (viewer != p && viewer.f_36096_ instanceof RailGates.GateMenu m
                        && m.pos.equals(pos)) {
                    open(viewer, pos, "");
                }
            }
        }
        Fobs.refreshScreens(l, f);
        open(p, anchor, result);
    }

    /** Fabricates a delivery gate already tagged for this fob. */
    static String buyGate(ServerPlayer p, FobData.Fob f) {
        // Refused when the fob is not working or already has a delivery gate; the gate is only
        // handed out when the transaction succeeds.
        if (!FobRules.working(f.state)) return "fob.result.closed";
        if (f.deliveryGate != null) return "fob.result.has_gate";
        ItemStack stack = new ItemStack(ObdeVel.DELIVERY_GATE_ITEM.get());
        stack.m_41784_().m_128356_("Fob", f.id);
        stack.m_41784_().m_128359_("FobName", f.name);
        return WeaponPlatform.transact(Supply.pack(p),
                Economy.fabrication("supply_delivery_gate"), stack)
                ? "fob.result.bought.gate" : "fob.result.no_materials";
    }

    static void say(ServerPlayer p, String key, Object... args) {
        // Every key is prefixed with gui.eternal_defense.
        p.m_5661_(Component.m_237110_(
                "gui.eternal_defense." + key, args), true);
    }

    private static void sound(ServerPlayer p, SoundEvent sound, float pitch) {
        // Plays at a fixed volume of 0.7 in the player sound category.
        p.m_6330_(sound, SoundSource.PLAYERS, 0.7f, pitch);
    }

    private static void log(String text, Object... args) {
        // Every line is prefixed with [route].
        LogUtils.getLogger().info("[route] " + text, args);
    }

    /** Per-player and per-server state that must not carry between sessions or between worlds. */
    static final class RouteEvents {
        /**
         * Instance methods, so an instance of this class has to be registered.
         */
        @SubscribeEvent public void loggedOut(PlayerEvent.PlayerLoggedOutEvent e) {
            TRACK.remove(e.getEntity().m_20148_());
            // The rider's runs are removed at once, without the cancel message second would send.
            RUNS.values().removeIf(r -> r.rider.equals(e.getEntity().m_20148_()));
        }

        @SubscribeEvent public void routeServerStarted(ServerStartedEvent e) {
            // Clears TRACK and RUNS when the server starts.
            clear();
        }
    }
}
