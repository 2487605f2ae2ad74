package dev.obdevel.beacon;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The part of the Loadout Station that touches the world: the walk in, the kit swap, the walk out,
 * and the lock that keeps the player untouchable while they are inside.
 */
final class LoadoutPrint {
    private LoadoutPrint() {}

    /** A print in progress. Runtime only - the cooldown for it is written at the end. */
    static final class Session {
        final UUID machine;
        final UUID player;
        final String name;
        final BlockPos anchor;
        final Direction facing;
        final int slot;
        final ItemStack wanted;
        final double[] from;
        final double[] stand;
        final double[] exit;
        final LoadoutRules.Timeline timeline;
        final long start;
        final float standYaw;
        boolean swapped;
        int corrections;
        /** What the old kit went to, as words, so the printed message can say it. */
        String stowedTo = "";

        Session(UUID machine, ServerPlayer p, BlockPos anchor, Direction facing, int slot, ItemStack wanted,
                double[] from, double[] stand, double[] exit, LoadoutRules.Timeline timeline, long start) {
            this.machine = machine;
            this.player = p.m_20148_();
            this.name = p.m_36316_().getName();
            this.anchor = anchor;
            this.facing = facing;
            this.slot = slot;
            this.wanted = wanted;
            this.from = from;
            this.stand = stand;
            this.exit = exit;
            this.timeline = timeline;
            this.start = start;
            this.standYaw = LoadoutModel.standingYaw(facing);
        }

        /**
         * Elapsed time is in game ticks since the print started, cut down to an int.
         */
        int elapsed(long now) { return (int) (now - start); }

        double[] expected(long now) {
            return LoadoutRules.position(timeline, elapsed(now), from, stand, exit);
        }
    }

    private static final Map<UUID, Session> BY_MACHINE = new LinkedHashMap<>();
    private static final Map<UUID, Session> BY_PLAYER = new HashMap<>();

    static Session of(UUID player) {
        return BY_PLAYER.get(player);
    }

    static Session at(UUID machine) {
        return BY_MACHINE.get(machine);
    }

    /** The lock. Every way of hurting a player in there is asked this, never restated. */
    static boolean holding(Player p) {
        // Client-side players are never held. The lock is decided only on the server.
        if (p == null || p.m_9236_().f_46443_) return false;
        Session s = BY_PLAYER.get(p.m_20148_());
        return s != null && s.timeline.holding(s.elapsed(now(p.m_20194_())));
    }

    private static long now(MinecraftServer server) {
        // With no server the time is 0, and a session's elapsed time is measured against that.
        return server == null ? 0 : server.m_129783_().m_46467_();
    }

    static void say(ServerPlayer p, String key, ChatFormatting color, Object... args) {
        p.m_5661_(Component.m_237110_("gui.eternal_defense.loadout." + key, args).m_130940_(color), true);
    }

    // ------------------------------------------------------------------------
    // Starting
    // ------------------------------------------------------------------------

    /** Start a print, or tell the player why it cannot start. */
    static void request(ServerPlayer p, LoadoutData.Machine m, int slot) {
        ServerLevel level = p.m_284548_();
        String problem = problem(p, m, slot);
        if (problem != null) {
            Session busy = BY_MACHINE.get(m.id);
            // The cooldown seconds and the busy player's name are always passed along, whatever
            // the refusal. The message for that refusal picks the ones it uses.
            long left = LoadoutRules.secondsLeft(LoadoutData.get(level).players.readyAt(p.m_20148_()), now(p.f_8924_));
            say(p, "refused." + problem, ChatFormatting.RED, busy == null ? "" : busy.name, left);
            p.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 0.6f, 1.2f);
            return;
        }

        double[] from = vec(p.m_20182_());
        double[] stand = vec(LoadoutStation.world(m.anchor, m.facing, LoadoutModel.STAND_X, LoadoutModel.STAND_Y, LoadoutModel.STAND_Z));
        double[] e = LoadoutRules.exitPoint();
        double[] exit = vec(LoadoutStation.world(m.anchor, m.facing, e[0], e[1], e[2]));
        LoadoutRules.Timeline tl = LoadoutRules.timeline(LoadoutRules.distance(from, stand),
                LoadoutRules.distance(stand, exit));
        long start = now(p.f_8924_);
        Session s = new Session(m.id, p, m.anchor, m.facing, slot, wanted(p, m, slot), from, stand, exit, tl, start);
        // Both maps are filled together. Every removal goes through remove(), so the two maps stay
        // in step.
        BY_MACHINE.put(m.id, s);
        BY_PLAYER.put(p.m_20148_(), s);
        p.m_6915_();
        p.m_5810_();

        if (level.m_7702_(m.anchor) instanceof LoadoutStation.StationEntity be)
            be.begin(p, start, tl, from, stand, exit);
        sound(level, m.anchor, DefenseConfig.LOADOUT_DOOR_SOUND.get(), 1.0f, 0.8f);
        LogUtils.getLogger().info(
                "[Loadout Station] {} starts a print of slot {} at {} ({} + {} + {} + {} ticks)",
                s.name, slot + 1, m.anchor.m_123344_(), tl.entry(), LoadoutModel.CYCLE_TICKS, tl.exitWalk(), LoadoutRules.CLOSE);
    }

    /** Why this print cannot start, or null. */
    static String problem(ServerPlayer p, LoadoutData.Machine m, int slot) {
        ServerLevel level = p.m_284548_();
        // Each machine and each player can be in only one print at a time. lockProblem checks both
        // maps before anything else does.
        String lock = LoadoutRules.lockProblem(BY_MACHINE, BY_PLAYER, m.id, p.m_20148_());
        if (lock != null) return lock;
        // Any slot outside 0 to 8 is refused as no_coin, the same as an empty slot.
        if (slot < 0 || slot >= 9) return "no_coin";
        if (!p.m_6084_() || p.m_5833_() || p.m_5803_() || p.m_20159_() || p.m_21255_()) return "not_now";
        if (level.m_46472_() != m.dimension || BaseZone.problem(level, m.anchor) != null) return "outside";

        // on the leaf, and the path to it is walkable - measured, not assumed
        double[] feet = LoadoutStation.local(m.anchor, m.facing, p.m_20182_());
        String approach = LoadoutRules.approach(feet, LoadoutRules.leafReach());
        if (approach != null) return approach;
        if (!pathClear(level, m, p.m_20182_())) return "path";
        if (!exitClear(level, m)) return "exit";

        // This compares the player's ready time to now. Any positive seconds left means the player
        // is still on cooldown.
        if (LoadoutRules.secondsLeft(LoadoutData.get(level).players.readyAt(p.m_20148_()), now(p.f_8924_)) > 0)
            return "cooldown";
        if (source(p, m, slot, wanted(p, m, slot)) == LoadoutRules.CoinSource.NONE) return "no_coin";
        // The room check counts every worn stack against every free slot. This is an upper bound,
        // because stacks that could merge into existing slots are not counted.
        if (!roomToStow(p, m)) return "no_room";
        return null;
    }

    // ------------------------------------------------------------------------
    // Geometry the player walks - measured the way the player collides, so a
    // block with no collision shape does not block the walk. The blocks are
    // gathered here; the decision sits in LoadoutRules.
    // ------------------------------------------------------------------------

    private static double[] vec(Vec3 v) {
        return new double[] { v.f_82479_, v.f_82480_, v.f_82481_ };
    }

    private static Vec3 vec(double[] v) {
        return new Vec3(v[0], v[1], v[2]);
    }

    private static boolean blocked(ServerLevel level, LoadoutData.Machine m, double[] feet) {
        // This is a box 0.6 wide and 1.8 tall, lifted 0.01 so the floor under the feet does not
        // count as touching.
        double half = 0.3;
        AABB box = new AABB(feet[0] - half, feet[1] + 0.01, feet[2] - half,
                feet[0] + half, feet[1] + 1.8, feet[2] + half);
        for (BlockPos pos : BlockPos.m_121940_(
                BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_),
                BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) {
            // Unloaded blocks count as walls, so a walk through chunks that are not loaded is
            // refused.
            if (!level.m_46805_(pos)) return true; // not loaded: treated as blocked
            BlockState s = level.m_8055_(pos);
            // the station's own model is not a wall to walk into
            if (LoadoutStation.isStation(s) && LoadoutStation.anchor(level, pos).equals(m.anchor)) continue;
            VoxelShape shape = s.m_60812_(level, pos);
            // Blocks with no collision shape never block the walk.
            if (shape.m_83281_()) continue;
            if (shape.m_83216_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()).m_83299_()
                    .stream().anyMatch(box::m_82381_)) return true;
        }
        return false;
    }

    /** The walk from the player to the standing spot, checked in the world. */
    static boolean pathClear(ServerLevel level, LoadoutData.Machine m, Vec3 from) {
        Vec3 stand = LoadoutStation.world(m.anchor, m.facing, LoadoutModel.STAND_X, LoadoutModel.STAND_Y, LoadoutModel.STAND_Z);
        return LoadoutRules.clear(vec(from), vec(stand), p -> blocked(level, m, p));
    }

    /** The way out is part of the print, or a finished print would dump the player into scenery. */
    static boolean exitClear(ServerLevel level, LoadoutData.Machine m) {
        Vec3 stand = LoadoutStation.world(m.anchor, m.facing, LoadoutModel.STAND_X, LoadoutModel.STAND_Y, LoadoutModel.STAND_Z);
        double[] e = LoadoutRules.exitPoint();
        Vec3 exit = LoadoutStation.world(m.anchor, m.facing, e[0], e[1], e[2]);
        return LoadoutRules.clear(vec(stand), vec(exit), p -> blocked(level, m, p));
    }

    /** What the slot will print, pinned when the player requests it. */
    static ItemStack wanted(ServerPlayer p, LoadoutData.Machine m, int slot) {
        // A slot that has a coin kind set prints that kind. Otherwise the print uses one copy of
        // the held coin, or the empty stack.
        if (slot >= 0 && slot < 9 && !m.kind(slot).m_41619_()) return m.kind(slot).m_41777_();
        // otherwise the held coin - or nothing, if the player came empty-handed
        ItemStack hand = p.m_21205_();
        return hand.m_150930_(ObdeVel.LOADOUT_COIN.get()) ? hand.m_255036_(1) : ItemStack.f_41583_;
    }

    private static boolean same(ItemStack a, ItemStack b) {
        return !a.m_41619_() && !b.m_41619_() && ItemStack.m_150942_(a, b);
    }

    /**
     * Where the coin comes from: the slot's own stock, the coin in hand, or the supply network.
     * NONE means there is no coin.
     */
    static LoadoutRules.CoinSource source(ServerPlayer p, LoadoutData.Machine m, int slot, ItemStack wanted) {
        int stock = slot >= 0 && slot < 9 ? m.coins[slot].m_41613_() : 0;
        ItemStack hand = p.m_21205_();
        // A held coin only counts if nothing is pinned, or if it matches the pinned coin exactly.
        boolean inHand = hand.m_150930_(ObdeVel.LOADOUT_COIN.get())
                && (wanted.m_41619_() || same(hand, wanted));
        // The hub is searched only when a coin is pinned, because an empty wanted stack has no key
        // to look up.
        return LoadoutRules.source(stock, inHand, !wanted.m_41619_() && hubCoin(p, m, wanted) != null);
    }

    /** A hub in this network holding the exact coin, or null. Found before anything moves. */
    static HubData.Hub hubCoin(ServerPlayer p, LoadoutData.Machine m, ItemStack wanted) {
        HubStorage.Key key = HubStorage.Key.of(wanted);
        for (HubData.Hub h : Supply.hubs(Supply.at(p, m.anchor)))
            if (h.storage.count(key) > 0) return h;
        return null;
    }

    // ------------------------------------------------------------------------
    // Wearing - 4 armour, offhand, 9 hotbar
    // ------------------------------------------------------------------------

    /** The worn kit: armour, offhand, then the hotbar. Indices 0-13. */
    static List<ItemStack> worn(Player p) {
        ArrayList<ItemStack> out = new ArrayList<>();
        Inventory inv = p.m_150109_();
        for (int i = 0; i < 4; i++) out.add(inv.f_35975_.get(i));
        out.add(inv.f_35976_.get(0));
        for (int i = 0; i < 9; i++) out.add(inv.f_35974_.get(i));
        return out;
    }

    /** Set piece {@code i} of the list {@link #worn} returned. */
    static void wear(Player p, int i, ItemStack stack) {
        Inventory inv = p.m_150109_();
        if (i < 4) inv.f_35975_.set(i, stack);
        else if (i == 4) inv.f_35976_.set(0, stack);
        else inv.f_35974_.set(i - 5, stack);
    }

    /** Free slots anywhere the old kit can move to: hub storage and the machine's locker. */
    private static int room(ServerPlayer p, LoadoutData.Machine m) {
        int free = 0;
        for (HubData.Hub h : Supply.hubs(Supply.at(p, m.anchor)))
            free += HubStorage.SLOTS - h.storage.usedSlots();
        for (int i = 0; i < m.locker.m_6643_(); i++)
            if (m.locker.m_8020_(i).m_41619_()) free++;
        return free;
    }

    /** Every worn stack needs a free slot to go to. */
    static boolean roomToStow(ServerPlayer p, LoadoutData.Machine m) {
        int n = 0;
        for (ItemStack s : worn(p)) if (!s.m_41619_()) n++;
        return n <= room(p, m);
    }

    /** Put stacks into the supply network first, the station's own locker second, and never drop them. */
    private static String stow(ServerPlayer p, LoadoutData.Machine m, List<ItemStack> stacks) {
        boolean hub = false, locker = false;
        List<HubData.Hub> hubs = Supply.hubs(Supply.at(p, m.anchor));
        for (ItemStack s : stacks) {
            ItemStack rest = s;
            for (HubData.Hub h : hubs) {
                if (rest.m_41619_()) break;
                ItemStack left = h.storage.insert(rest, false);
                // A hub counts as used if it took even part of the stack.
                if (left.m_41613_() < rest.m_41613_()) hub = true;
                rest = left;
            }
            if (!rest.m_41619_()) {
                ItemStack left = m.locker.m_19173_(rest);
                if (left.m_41613_() < rest.m_41613_()) locker = true;
                rest = left;
            }
            // Whatever neither the hubs nor the locker can hold goes back to the player, so the
            // old kit is never lost.
            if (!rest.m_41619_()) { // nowhere left: hand it back to the player
                ObdeVel.give(p, rest);
                LogUtils.getLogger().warn("[Loadout Station] no room left for {}: handed back to {}",
                        rest, p.m_36316_().getName());
            }
        }
        // The result is the word the printed message uses: both, hub, locker or none.
        return hub && locker ? "both" : hub ? "hub" : locker ? "locker" : "none";
    }

    // ------------------------------------------------------------------------
    // The swap - the only instant with a consequence
    // ------------------------------------------------------------------------

    /** Consume the input, print the kit, stow the old one. Returns a refusal cause, or null on success. */
    private static String swap(MinecraftServer server, Session s) {
        ServerPlayer p = server.m_6846_().m_11259_(s.player);
        ServerLevel level = server.m_129783_();
        LoadoutData.Machine m = LoadoutData.get(level).machine(s.machine);
        boolean machine = m != null && m.placed && level.m_7702_(s.anchor) instanceof LoadoutStation.StationEntity;
        // The source is decided again at swap time, because the slot stock, the held coin or the
        // hub may have changed since the request was accepted.
        LoadoutRules.CoinSource src = p != null && m != null ? source(p, m, s.slot, s.wanted) : LoadoutRules.CoinSource.NONE;
        String problem = LoadoutRules.swapProblem(p != null, p != null && p.m_6084_(),
                p != null && p.m_9236_() == level, machine,
                src != LoadoutRules.CoinSource.NONE,
                p != null && m != null && roomToStow(p, m));
        if (problem != null) return problem;

        // --- the input: a coin that cannot be taken means no print ---
        List<Supply.Pull> pulls = List.of();
        ItemStack coin;
        // The coin is taken only after swapProblem passed, and a hub coin is counted as taken only
        // if extract really removes one. If it does not, the swap refuses with no_coin before
        // anything worn has moved.
        switch (src) {
            case SLOT -> coin = m.takeOne(s.slot);
            case HAND -> coin = p.m_21205_().m_41620_(1);
            default -> {
                HubData.Hub hub = hubCoin(p, m, s.wanted);
                HubStorage.Key key = HubStorage.Key.of(s.wanted);
                if (hub != null && hub.storage.extract(key, 1, false) >= 1) {
                    coin = s.wanted.m_255036_(1);
                    pulls = List.of(new Supply.Pull(hub, key, 1));
                } else {
                    return "no_coin";
                }
            }
        }
        List<ItemStack> kit = LoadoutCoin.kit(coin);

        // --- the worn kit leaves the player BEFORE the new one is put on ---
        ArrayList<ItemStack> old = new ArrayList<>();
        // The old kit is copied, so the list that is stowed does not share stacks with the slots
        // that are cleared on the next line.
        for (ItemStack w : worn(p)) if (!w.m_41619_()) old.add(w.m_41777_());
        // Every worn slot is emptied before the old stacks are stowed, so nothing stowed can still
        // be on the player, and stowing never sees a slot that is about to be overwritten.
        for (int i = 0; i < LoadoutRules.KIT; i++) wear(p, i, ItemStack.f_41583_);
        s.stowedTo = stow(p, m, old);
        // The kit list is read at indices 0 to 13 here, so it has to be exactly 14 entries long in
        // the order worn uses: 4 armour, offhand, 9 hotbar.
        for (int i = 0; i < LoadoutRules.KIT; i++) wear(p, i, kit.get(i).m_41777_());
        InventoryPayment.sync(p);
        HubNotices.pulled(p, pulls);

        LogUtils.getLogger().info(
                "[Loadout Station] {} printed a kit of {} stacks from the {} ({} stacks stowed: {})",
                s.name, LoadoutRules.kitItems(coin.m_41783_()), src.name().toLowerCase(java.util.Locale.ROOT),
                old.size(), s.stowedTo);
        return null;
    }

    // ------------------------------------------------------------------------
    // The tick
    // ------------------------------------------------------------------------

    static void tick(MinecraftServer server) {
        if (BY_MACHINE.isEmpty()) return;
        long now = now(server);
        ServerLevel level = server.m_129783_();
        // The loop works on a copy because interrupt and finish remove sessions from both maps
        // while it is running.
        for (Session s : List.copyOf(BY_MACHINE.values())) {
            int t = s.elapsed(now);
            LoadoutRules.Timeline tl = s.timeline;
            ServerPlayer p = server.m_6846_().m_11259_(s.player);
            // A station that is not loaded counts as missing, so the print is interrupted as
            // broken.
            LoadoutStation.StationEntity be = level.m_46749_(s.anchor)
                    && level.m_7702_(s.anchor) instanceof LoadoutStation.StationEntity e ? e : null;

            if (be == null) { interrupt(server, s, "broken"); continue; }
            // Logout, death and dimension are only checked while the player is held. Outside that
            // window the print keeps running and the doors keep moving without them.
            if (tl.holding(t)) {
                if (p == null) { interrupt(server, s, "logout"); continue; }
                if (!p.m_6084_()) { interrupt(server, s, "death"); continue; }
                if (p.m_9236_() != level) { interrupt(server, s, "dimension"); continue; }
                hold(p, s, now);
            }

            if (t == tl.cycleStart()) sound(level, s.anchor, DefenseConfig.LOADOUT_DOOR_SOUND.get(), 0.9f, 0.7f);
            if (t == tl.cycleStart() + 64) {
                sound(level, s.anchor, DefenseConfig.LOADOUT_STEAM_SOUND.get(), 1.0f, 0.9f);
                sound(level, s.anchor, DefenseConfig.LOADOUT_DOOR_SOUND.get(), 0.9f, 0.8f);
            }
            // The swapped flag makes the swap run once, even if a later tick lands on swapTick
            // again. A failed swap interrupts the print before anything worn has changed.
            if (t == tl.swapTick() && !s.swapped) {
                String problem = swap(server, s);
                if (problem != null) { interrupt(server, s, problem); continue; }
                s.swapped = true;
                sound(level, s.anchor, DefenseConfig.LOADOUT_STEAM_SOUND.get(), 0.7f, 1.4f);
            }
            if (t == tl.closeStart()) {
                sound(level, s.anchor, DefenseConfig.LOADOUT_DOOR_SOUND.get(), 0.9f, 0.7f);
                if (p != null && p.m_9236_() == level) release(p, s);
                if (p != null) say(p, "printed." + (s.stowedTo.isEmpty() ? "none" : s.stowedTo),
                        ChatFormatting.GREEN);
            }
            // This is the only place that sets a cooldown. Interrupted sessions end without one.
            if (t >= tl.end()) finish(server, s, be);
        }
    }

    /** Freeze, look, and fix anything pushed off the path. A correction is a log line, because it is a finding. */
    private static void hold(ServerPlayer p, Session s, long now) {
        // Motion and fall distance are cleared every held tick, so landing after the hold does no
        // fall damage.
        p.m_20256_(Vec3.f_82478_);
        p.f_19789_ = 0f; // falling costs nothing either
        p.m_9243_();
        double drift = LoadoutRules.drift(s.timeline, s.elapsed(now),
                new double[] { p.m_20185_(), p.m_20186_(), p.m_20189_() }, s.from, s.stand, s.exit);
        // Any drift up to 0.75 blocks is allowed. Past that the player is teleported to the
        // expected point on the path, and the correction is counted and logged.
        if (drift > 0.75) {
            double[] at = s.expected(now);
            s.corrections++;
            float yaw = LoadoutRules.yaw(s.timeline, s.elapsed(now), s.from, s.stand, s.standYaw);
            p.f_8906_.m_9774_(at[0], at[1], at[2], yaw, p.m_146909_());
            LogUtils.getLogger().info("[Loadout Station] {} was {} blocks off the path at tick {}: put back",
                    s.name, String.format(java.util.Locale.ROOT, "%.2f", drift), s.elapsed(now));
        }
    }

    /** Settle the player on the exit cell, and put them on it if they are not there. */
    private static void release(ServerPlayer p, Session s) {
        p.m_20256_(Vec3.f_82478_);
        double[] e = s.exit;
        double off = Math.sqrt(p.m_20275_(e[0], e[1], e[2]));
        // The exit allows 0.5 blocks of slack before the player is placed on the exit cell.
        if (off > 0.5) {
            s.corrections++;
            p.f_8906_.m_9774_(e[0], e[1], e[2], s.standYaw, p.m_146909_());
            LogUtils.getLogger().info("[Loadout Station] {} was {} blocks off the exit cell: put on it",
                    s.name, String.format(java.util.Locale.ROOT, "%.2f", off));
        }
    }

    private static void finish(MinecraftServer server, Session s, LoadoutStation.StationEntity be) {
        LoadoutData data = LoadoutData.get(server.m_129783_());
        long now = now(server);
        data.players.setReadyAt(s.player, LoadoutRules.readyAt(now, DefenseConfig.LOADOUT_COOLDOWN.get()));
        data.m_77762_();
        be.end(now, 0f);
        remove(s);
        LogUtils.getLogger().info("[Loadout Station] {}'s print ended after {} ticks ({} position corrections)",
                s.name, s.elapsed(now), s.corrections);
    }

    /**
     * The print did not finish. The doors close from where they stand, the session is dropped without
     * a cooldown, and a player still held inside is put out at the exit. Before the swap nothing was
     * consumed; after it the new kit stays on.
     */
    static void interrupt(MinecraftServer server, Session s, String reason) {
        long now = now(server);
        ServerLevel level = server.m_129783_();
        ServerPlayer p = server.m_6846_().m_11259_(s.player);
        // The door's current opening is read before the machine is ended, so the doors close from
        // where they stand. A station that is gone counts as fully closed.
        float door = level.m_7702_(s.anchor) instanceof LoadoutStation.StationEntity be ? be.door(now, 0f) : 0f;
        if (level.m_7702_(s.anchor) instanceof LoadoutStation.StationEntity be)
            be.end(now, door);
        // The session is removed before the player is moved, so holding() is already false for
        // that player.
        remove(s);
        // put them out at the exit if they were still held inside
        if (p != null && p.m_6084_() && p.m_9236_() == level && s.elapsed(now) > 0
                && s.timeline.holding(s.elapsed(now))) {
            double[] e = s.exit;
            p.f_8906_.m_9774_(e[0], e[1], e[2], s.standYaw, 0f);
        }
        // A print stopped after the swap sends no refusal message, because the new kit is already
        // on.
        if (p != null && !s.swapped) say(p, "stopped." + reason, ChatFormatting.RED);
        LogUtils.getLogger().info("[Loadout Station] {}'s print stopped at tick {}: {} ({})",
                s.name, s.elapsed(now), reason, s.swapped ? "kit already on" : "nothing consumed");
    }

    private static void remove(Session s) {
        BY_MACHINE.remove(s.machine);
        BY_PLAYER.remove(s.player);
    }

    /** A machine destroyed mid-print: the interrupt is recorded too, not silent. */
    static void machineGone(ServerLevel level, LoadoutData.Machine m) {
        Session s = BY_MACHINE.get(m.id);
        if (s != null) interrupt(level.m_7654_(), s, "broken");
    }

    static void sound(ServerLevel level, BlockPos at, String id, float volume, float pitch) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl == null) return;
        level.m_5594_(null, at, SoundEvent.m_262824_(rl), SoundSource.BLOCKS, volume, pitch);
    }

    // ------------------------------------------------------------------------
    // The seal. Every handler asks LoadoutPrint.holding: the lock is about
    // the player being inside the machine.
    // ------------------------------------------------------------------------

    public static final class Events {
        /** Runs once per server tick, at the END phase. */
        @SubscribeEvent
        public void printTick(TickEvent.ServerTickEvent e) {
            // Sessions run only in the END phase, once per tick, so the elapsed ticks line up with
            // the timeline.
            if (e.phase == TickEvent.Phase.END) tick(ServerLifecycleHooks.getCurrentServer());
        }

        /** No print survives the server stopping. */
        @SubscribeEvent
        public void printStopped(ServerStoppedEvent e) {
            // Sessions exist only at runtime. They are dropped without interrupting, so no
            // cooldown is written.
            BY_MACHINE.clear();
            BY_PLAYER.clear();
            LoadoutCall.clear();
        }

        /** A player leaving mid-print stops it, and one still held inside is put at the exit before saving. */
        @SubscribeEvent
        public void printLogout(PlayerEvent.PlayerLoggedOutEvent e) {
            Session s = BY_PLAYER.get(e.getEntity().m_20148_());
            if (s == null || !(e.getEntity() instanceof ServerPlayer p)) return;
            // Whether the player is held is read before interrupt removes the session.
            boolean inside = s.timeline.holding(s.elapsed(now(p.f_8924_)));
            interrupt(p.f_8924_, s, "logout");
            // The player is moved with a plain position set instead of a connection teleport,
            // because the player is logging out.
            if (inside && p.m_9236_() == p.f_8924_.m_129783_())
                p.m_7678_(s.exit[0], s.exit[1], s.exit[2], s.standYaw, 0f);
        }

        @SubscribeEvent
        public void printDeath(LivingDeathEvent e) {
            Session s = BY_PLAYER.get(e.getEntity().m_20148_());
            if (s != null && e.getEntity() instanceof ServerPlayer p) interrupt(p.f_8924_, s, "death");
        }

        @SubscribeEvent
        public void printDimension(PlayerEvent.PlayerChangedDimensionEvent e) {
            Session s = BY_PLAYER.get(e.getEntity().m_20148_());
            if (s != null && e.getEntity() instanceof ServerPlayer p) interrupt(p.f_8924_, s, "dimension");
        }

        // the lock: damage that bypasses invulnerability still gets through
        @SubscribeEvent
        public void printHurt(LivingAttackEvent e) {
            // Damage tagged as bypassing invulnerability is not cancelled, so it still hurts a
            // held player.
            if (e.getEntity() instanceof Player p && !p.m_9236_().f_46443_
                    && holding(p) && !e.getSource().m_269533_(DamageTypeTags.f_268738_)) e.setCanceled(true);
        }

        @SubscribeEvent
        public void printAttack(AttackEntityEvent e) {
            if (holding(e.getEntity())) e.setCanceled(true);
        }

        /** A held player uses no block at all. */
        @SubscribeEvent
        public void printUseBlock(PlayerInteractEvent.RightClickBlock e) {
            if (!e.getLevel().f_46443_ && holding(e.getEntity())) e.setCanceled(true);
        }

        /**
         * A sneaking right click on a station cell still uses the block, so the station gets the
         * click even though the player is sneaking.
         */
        @SubscribeEvent
        public void quickPrint(PlayerInteractEvent.RightClickBlock e) {
            // This runs for every sneaking click on a station cell, whether the player is held or
            // not.
            if (e.getEntity().m_36341_() && LoadoutStation.cell(e.getLevel(), e.getPos()))
                e.setUseBlock(Event.Result.ALLOW);
        }

        @SubscribeEvent
        public void printUseItem(PlayerInteractEvent.RightClickItem e) {
            if (!e.getLevel().f_46443_ && holding(e.getEntity())) e.setCanceled(true);
        }

        @SubscribeEvent
        public void printHit(PlayerInteractEvent.LeftClickBlock e) {
            if (!e.getLevel().f_46443_ && holding(e.getEntity())) e.setCanceled(true);
        }

        @SubscribeEvent
        public void printTouch(PlayerInteractEvent.EntityInteract e) {
            if (!e.getLevel().f_46443_ && holding(e.getEntity())) e.setCanceled(true);
        }

        @SubscribeEvent
        public void printTouchAt(PlayerInteractEvent.EntityInteractSpecific e) {
            if (!e.getLevel().f_46443_ && holding(e.getEntity())) e.setCanceled(true);
        }

        @SubscribeEvent
        public void printBreaking(BlockEvent.BreakEvent e) {
            if (holding(e.getPlayer())) e.setCanceled(true);
        }

        @SubscribeEvent
        public void printPlacing(BlockEvent.EntityPlaceEvent e) {
            if (e.getEntity() instanceof Player p && !p.m_9236_().f_46443_ && holding(p))
                e.setCanceled(true);
        }

        /**
         * Cancelled AND replaced: the tossed stack is put back into the inventory, or dropped at the
         * player if there is no room, so cancelling does not lose it.
         */
        @SubscribeEvent
        public void printToss(ItemTossEvent e) {
            if (e.getPlayer().m_9236_().f_46443_ || !holding(e.getPlayer())) return;
            e.setCanceled(true);
            // The thrown stack is copied before the toss is cancelled. If it does not fit back in
            // the inventory, it is dropped at the player.
            ItemStack stack = e.getEntity().m_32055_().m_41777_();
            if (!e.getPlayer().m_150109_().m_36054_(stack))
                e.getPlayer().m_7197_(stack, true, false);
        }
    }
}
