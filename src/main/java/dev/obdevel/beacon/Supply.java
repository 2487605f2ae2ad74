package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Supply drawn from the player's inventory and, where allowed, from nearby working hubs.
 */
final class Supply {
    private Supply() {}

    /** Who draws supply, at which position, and whether hubs may contribute. */
    record Where(ServerPlayer player, BlockPos pos, boolean hubs) {}

    /** Hubs contribute only in the overworld at a position BaseZone reports no problem for. */
    static Where at(ServerPlayer p, BlockPos pos) {
        // Hubs count only for an explicit position in the overworld where BaseZone reports no
        // problem; a null position never gets hubs.
        boolean home = pos != null && p.m_9236_().m_46472_() == Level.f_46428_
                && BaseZone.problem(p.m_9236_(), pos) == null;
        // A null position falls back to the player's block position; a given position is used in
        // its immutable form.
        return new Where(p, pos == null ? p.m_20183_() : pos.m_7949_(), home);
    }

    static Where here(ServerPlayer p) {
        // Unlike pack, this still lets hubs contribute when the player stands in a valid overworld
        // zone.
        return at(p, p.m_20183_());
    }

    /** The player's own inventory only; no hubs contribute. */
    static Where pack(ServerPlayer p) {
        return new Where(p, p.m_20183_(), false);
    }

    /** Working hubs at the position, with their storage resynced before use. */
    static List<HubData.Hub> hubs(Where w) {
        if (!w.hubs()) return List.of();
        ServerLevel level = w.player().m_284548_();
        List<HubData.Hub> hubs = HubData.get(level).working(level, w.pos());
        // Each call resyncs every working hub, so counts and borrows read current storage; callers
        // repeating hubs(w) repeat the resync.
        for (HubData.Hub hub : hubs) hub.storage.resyncAll();
        return hubs;
    }

    /** Count of the item in the main inventory, offhand and contributing hubs. */
    static int count(Where w, Item item) {
        ServerPlayer p = w.player();
        int n = 0;
        // Main inventory and offhand are counted; armour slots are not.
        for (ItemStack s : p.m_150109_().f_35974_)        if (s.m_150930_(item)) n += s.m_41613_();
        for (ItemStack s : p.m_150109_().f_35976_)        if (s.m_150930_(item)) n += s.m_41613_();
        for (HubData.Hub h : hubs(w)) n += h.storage.count(item);
        return n;
    }

    /** Amount actually extracted from one hub for one key. */
    record Pull(HubData.Hub hub, HubStorage.Key key, int count) {}

    /**
     * Hub stock lent out as a stack; consumers shrink the stack and {@link #settle} extracts only
     * what was used.
     */
    static final class Borrowed {
        final HubData.Hub hub;
        final HubStorage.Key key;
        final ItemStack stack;
        final int had;

        Borrowed(HubData.Hub hub, HubStorage.Key key, int had) {
            this.hub = hub; this.key = key; this.had = had;
            // The lent stack holds the hub's whole stock of this key, so used() is the amount a
            // consumer shrank it by.
            this.stack = key.stack(had);
        }

        int used() { return had - stack.m_41613_(); }
    }

    /** Lists hub stock matching {@code wanted} without extracting anything. */
    static List<Borrowed> borrow(Where w, Predicate<ItemStack> wanted) {
        ArrayList<Borrowed> out = new ArrayList<>();
        for (HubData.Hub h : hubs(w))
            for (var e : h.storage.kinds().entrySet())
                if (e.getValue() > 0 && wanted.test(e.getKey().stack(1))) out.add(new Borrowed(h, e.getKey(), e.getValue()));
        return out;
    }

    /**
     * Extracts what each borrow used from the hub it came from; unused borrows are left alone.
     * The extracted amounts are reported to the player.
     */
    static void settle(Where w, List<Borrowed> borrowed) {
        ArrayList<Pull> pulled = new ArrayList<>();
        for (Borrowed b : borrowed) {
            int n = b.used();
            if (n <= 0) continue;
            // The hub may hold less than was used by now; only the amount really extracted is
            // reported.
            int real = b.hub.storage.extract(b.key, n, false);
            if (real > 0) pulled.add(new Pull(b.hub, b.key, real));
        }
        HubNotices.pulled(w.player(), pulled);
    }
}
