package dev.obdevel.beacon;

import java.util.List;
import java.util.function.Supplier;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

/**
 * The weapon platform's menu, for the station's anchor: the catalogue tab, the search query and
 * the picked entry live on the server, which sends the screen a fresh state
 * ({@link Hunts.TableState}) after each change; making pays the entry's bill through
 * {@link WeaponPlatform#transact}.
 */
final class PlatformMenu extends AbstractContainerMenu {
    /** The tabs, in button order: the catalogue's kinds, then the managed armor. */
    static final List<String> KINDS = List.of("gun", "ammo", "attachment", "display", "armor");
    /** The make button's id; the tabs are 0 to 4 and entry {@code i} of the list is {@code ROW + i}. */
    static final int MAKE = 10, ROW = 100;

    /** The station's anchor. */
    final BlockPos pos;
    /** Server side: the shown kind, the search query, the picked entry's id and the last result. */
    private String kind = KINDS.get(0), query = "";
    /**
     * The pick is kept by recipe id, not list position, so it survives a new tab order or query.
     * When the query hides it, selected is -1 and make finds nothing.
     */
    private ResourceLocation picked;
    private Component result;
    private boolean made;

    /** A menu for the station at {@code pos}. */
    PlatformMenu(int id, Inventory inventory, BlockPos pos) {
        super(ObdeVel.WEAPON_PLATFORM_MENU.get(), id);
        this.pos = pos;
    }

    /** The client's menu, reading the anchor {@link #open} wrote. */
    static PlatformMenu client(int id, Inventory inventory, FriendlyByteBuf buf) {
        // This reads exactly the one position that open writes, in the same order.
        return new PlatformMenu(id, inventory, buf.m_130135_());
    }

    /**
     * Opens the menu of the station whose structure holds {@code pos}, on its first tab, and
     * sends the screen its state.
     */
    static void open(ServerPlayer p, BlockPos pos) {
        // Every block of a structure resolves to its anchor, so all of them open the same station,
        // and the reach check measures from the anchor.
        BlockPos root = DefenseStructures.anchor(p.m_9236_(), pos);
        NetworkHooks.openScreen(p, new SimpleMenuProvider(
                (id, inventory, player) -> new PlatformMenu(id, inventory, root),
                Component.m_237115_("block.eternal_defense.weapon_platform")), out -> out.m_130064_(root));
        // The screen starts with an empty state, so the first state is sent as soon as the new
        // menu is the player's open one.
        if (p.f_36096_ instanceof PlatformMenu menu) menu.send(p);
    }

    /** The shown kind's entries narrowed by the query, as the catalogue lists them. */
    private List<WeaponPlatform.Entry> entries(ServerPlayer p) {
        return WeaponPlatform.entries(p.f_8924_.m_129894_(), kind, query);
    }

    /** An entry's bill, or null when its recipe cannot be read. */
    private static List<WeaponPlatform.Cost> bill(WeaponPlatform.Entry e) {
        try {
            return WeaponPlatform.costs(e);
        } catch (ReflectiveOperationException error) {
            LogUtils.getLogger().warn("[Weapon Platform] cannot read {}: {}", e.recipeId(), error.toString());
            return null;
        }
    }

    /**
     * The screen's state: the kind and query, the entries ({@code item}, {@code name},
     * {@code age}), the picked one's index ({@code selected}, -1 for none) with its bill rows
     * ({@link WeaponPlatform#costTags} against the supply at the station), and the last result
     * line ({@code message}, {@code made}).
     */
    CompoundTag state(ServerPlayer p) {
        CompoundTag n = new CompoundTag();
        n.m_128359_("kind", kind);
        n.m_128359_("query", query);
        List<WeaponPlatform.Entry> entries = entries(p);
        ListTag rows = new ListTag();
        int selected = -1;
        for (int i = 0; i < entries.size(); i++) {
            WeaponPlatform.Entry e = entries.get(i);
            CompoundTag row = new CompoundTag();
            row.m_128365_("item", e.output().m_41739_(new CompoundTag()));
            row.m_128359_("name", e.gate().name());
            row.m_128405_("age", e.gate().age());
            rows.add(row);
            if (e.recipeId().equals(picked)) {
                selected = i;
                List<WeaponPlatform.Cost> costs = bill(e);
                // When the bill cannot be read, no "costs" key is written, and the screen keeps
                // the make button off.
                if (costs != null) n.m_128365_("costs", WeaponPlatform.costTags(Supply.at(p, pos), costs));
            }
        }
        n.m_128365_("entries", rows);
        n.m_128405_("selected", selected);
        // The result travels as component JSON and is parsed back by the screen.
        if (result != null) n.m_128359_("message", Component.Serializer.m_130703_(result));
        n.m_128379_("made", made);
        return n;
    }

    /** Sends the open screen its fresh state. */
    private void send(ServerPlayer p) {
        BeaconNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Hunts.TableState(state(p)));
    }

    /** A tab, an entry or the make button, on the server. */
    @Override
    public boolean m_6366_(Player player, int id) {
        // Clicks act only on the server, and only while the station is still there and in reach.
        if (!(player instanceof ServerPlayer p) || !m_6875_(p)) return false;
        // Ids 0 to 4 are tabs, 10 is make, and 100 and up are rows. Anything else, negatives
        // included, is refused without sending a state.
        if (id >= 0 && id < KINDS.size()) {
            kind = KINDS.get(id);
            // A new tab lists other entries, so the pick and the last result are cleared.
            picked = null;
            result = null;
        } else if (id >= ROW) {
            List<WeaponPlatform.Entry> entries = entries(p);
            // The row index is resolved against the list as the current kind and query give it
            // now. An index past its end is refused.
            if (id - ROW >= entries.size()) return false;
            picked = entries.get(id - ROW).recipeId();
            result = null;
        } else if (id == MAKE) {
            make(p);
        } else return false;
        send(p);
        return true;
    }

    /**
     * Makes the picked entry: its bill is paid and a copy of its output given, all or nothing;
     * the result line says it was made, or what is short (or that the output has no room).
     */
    private void make(ServerPlayer p) {
        WeaponPlatform.Entry entry = null;
        // If the picked entry is no longer listed, for example after a search hid it, make does
        // nothing and leaves the last result.
        for (WeaponPlatform.Entry e : entries(p)) if (e.recipeId().equals(picked)) entry = e;
        if (entry == null) return;
        List<WeaponPlatform.Cost> costs = bill(entry);
        if (costs == null) return;
        Supply.Where where = Supply.at(p, pos);
        // A copy is handed over so the catalogue entry's own stack is never given out or changed.
        made = WeaponPlatform.transact(where, costs, entry.output().m_41777_());
        result = made ? Component.m_237110_("gui.eternal_defense.platform.made", entry.output().m_41786_())
                : Component.m_237113_(InventoryPayment.failure(where, costs));
    }

    /** The station is still there and within reach (8 blocks), as any container checks. */
    @Override
    public boolean m_6875_(Player player) {
        return player.m_9236_().m_8055_(pos).m_60734_() instanceof WeaponPlatform.Station
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64;
    }

    /** The menu has no slots, so nothing moves. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    /** Client to server: the search box now reads {@code query}. */
    record Search(String query) {
        /** Writes the query. */
        static void encode(Search m, FriendlyByteBuf buf) {
            buf.m_130070_(m.query);
        }

        /** Reads the query. */
        static Search decode(FriendlyByteBuf buf) {
            return new Search(buf.m_130277_());
        }

        /** On the server thread: the sender's open platform menu narrows its list and sends it. */
        static void handle(Search m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer p = c.getSender();
                if (p == null || !(p.f_36096_ instanceof PlatformMenu menu) || !menu.m_6875_(p)) return;
                // A new query does not clear the pick. If the pick is filtered out, the state
                // shows no selection until it is listed again.
                menu.query = m.query;
                menu.send(p);
            });
            // The packet is marked handled at once; the work itself runs later on the server
            // thread.
            c.setPacketHandled(true);
        }
    }
}
