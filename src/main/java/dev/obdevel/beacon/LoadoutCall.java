package dev.obdevel.beacon;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The Loadout Station as a Loadout Flare calls it: a call is answered from the active slot's coin
 * in the station, or else from a working hub that holds a coin of that slot's kind.
 */
final class LoadoutCall {
    private LoadoutCall() {}

    /** The station, slot and coin kind reserved for a call. */
    record Reserved(UUID machine, int slot, ItemStack kind) {
        CompoundTag save() {
            var t = new CompoundTag();
            t.m_128362_("Machine", machine);
            t.m_128405_("Slot", slot);
            if (!kind.m_41619_()) t.m_128365_("Kind", kind.m_41739_(new CompoundTag()));
            return t;
        }

        static Reserved load(CompoundTag t) {
            // A tag with no "Machine" UUID loads as null, not a reservation; a missing "Kind"
            // loads as the empty stack that save() left out.
            return t.m_128403_("Machine") ? new Reserved(t.m_128342_("Machine"), t.m_128451_("Slot"),
                    t.m_128441_("Kind") ? ItemStack.m_41712_(t.m_128469_("Kind")) : ItemStack.f_41583_) : null;
        }
    }

    /** A flare in flight and the server tick it was thrown on; kept in memory only. */
    private record Pending(UUID flare, int since) {}
    
    /** Calls still in flight, by player. */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    /** Ticks after which a pending call no longer blocks a new one. */
    private static final int LOST_AFTER = 6000;
    
    private static int now() {
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        // With no server running, every call is stamped at tick 0.
        return s == null ? 0 : s.m_129921_();
    }

    /** Marks a call in flight for the player. */
    static void pending(UUID player, UUID flare) {
        // A player has at most one pending call; a new flare replaces the old entry.
        PENDING.put(player, new Pending(flare, now()));
    }

    /** Clears the player's pending call if it belongs to this flare. */
    static void done(UUID player, UUID flare) {
        Pending p = PENDING.get(player);
        // A flare that was superseded by a newer one leaves the newer call pending.
        if (p != null && p.flare().equals(flare)) PENDING.remove(player);
    }

    static void clear() {
        PENDING.clear();
    }

    /**
     * The first overworld machine near the beacon that stands inside the base zone, or null when
     * there is none or the campaign is not installed.
     */
    static LoadoutData.Machine station(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        CampaignData d = CampaignData.get(overworld);
        if (!d.installed()) return null;
        for (LoadoutData.Machine m : LoadoutData.get(overworld).near(overworld, d.beacon)) {
            // Machines come back in the order near() returns them, and the first overworld one
            // inside the base zone wins.
            if (m.dimension == Level.f_46428_ && BaseZone.problem(overworld, m.anchor) == null) return m;
        }
        return null;
    }

    /** A working hub holding at least one coin of this kind, or null. */
    private static HubData.Hub hub(ServerLevel overworld, LoadoutData.Machine m, ItemStack kind) {
        // An empty kind has no hub key to look up, so no hub can answer for it.
        if (kind.m_41619_()) return null;
        var key = HubStorage.Key.of(kind);
        for (HubData.Hub h : HubData.get(overworld).working(overworld, m.anchor))
            if (h.storage.count(key) > 0) return h;
        return null;
    }

    /** Null when a call would be answered; otherwise the word for why not. */
    static String problem(ServerPlayer p) {
        Pending pending = PENDING.get(p.m_20148_());
        // A pending call only blocks for LOST_AFTER ticks (6000, five minutes at 20 ticks a
        // second), so a lost flare cannot block the player forever.
        if (pending != null && now() - pending.since() < LOST_AFTER) return "loadout_pending";
        LoadoutData.Machine m = station(p.f_8924_);
        if (m == null) return "no_station";
        int slot = LoadoutData.get(p.f_8924_).players.active(p.m_20148_());
        // A coin already in the station's active slot answers without asking a hub.
        if (!m.coins[slot].m_41619_()) return null;
        return hub(p.f_8924_.m_129783_(), m, m.kind(slot)) != null ? null : "no_coin";
    }

    /**
     * The active slot's coin if the station holds one, else the slot's coin kind to pull from a hub.
     */
    static Reserved reserve(ServerPlayer p) {
        LoadoutData.Machine m = station(p.f_8924_);
        if (m == null) return null;
        int slot = LoadoutData.get(p.f_8924_).players.active(p.m_20148_());
        // The station's own coin is copied at count 1 and the slot's kind is copied, so the
        // reservation never shares a stack with the machine.
        var kind = !m.coins[slot].m_41619_() ? m.coins[slot].m_255036_(1) : m.kind(slot).m_41777_();
        return new Reserved(m.id, slot, kind);
    }

    /**
     * Takes the reserved coin from the station, or pulls one from a hub, and returns its kit as
     * stacks tagged with their kit slot. Null when there is nothing to give.
     */
    static ListTag take(ServerLevel any, UUID owner, Reserved r) {
        ServerLevel overworld = any.m_7654_().m_129783_();
        LoadoutData.Machine m = LoadoutData.get(overworld).machine(r.machine());
        // The station may have been removed or picked up since the reservation; then nothing is
        // given.
        if (m == null || !m.placed) return null;
        var coin = m.takeOne(r.slot());
        // The station's coin was spent since the reservation, so a hub is searched again for the
        // reserved kind.
        if (coin == null) {
            HubData.Hub h = hub(overworld, m, r.kind());
            if (h == null) return null;
            var key = HubStorage.Key.of(r.kind());
            // The hub is checked again at extraction, since its count can change between the
            // search and the take.
            if (h.storage.extract(key, 1, false) < 1) return null;
            coin = r.kind().m_255036_(1);
            // Tell the player which hub paid.
            ServerPlayer p = owner == null ? null : any.m_7654_().m_6846_().m_11259_(owner);
            if (p != null) HubNotices.pulled(p, List.of(new Supply.Pull(h, key, 1)));
        }
        var list = new ListTag();
        var kit = LoadoutCoin.kit(coin);
        for (int i = 0; i < kit.size(); i++) {
            // Empty kit slots are skipped, so list positions do not match kit slots; the
            // "LoadoutSlot" byte carries the real index.
            if (kit.get(i).m_41619_()) continue;
            var t = kit.get(i).m_41739_(new CompoundTag());
            t.m_128344_("LoadoutSlot", (byte) i);
            list.add(t);
        }
        LogUtils.getLogger().info("[Loadout Station] a Loadout Flare used a coin of slot {} ({} stacks)",
                r.slot() + 1, list.size());
        return list;
    }

    /** The kit slot a parcel stack carries, or -1 if it carries none. */
    static int slotOf(CompoundTag stack) {
        // Stacks with no "LoadoutSlot" tag report -1.
        return stack.m_128441_("LoadoutSlot") ? stack.m_128445_("LoadoutSlot") : -1;
    }
}
