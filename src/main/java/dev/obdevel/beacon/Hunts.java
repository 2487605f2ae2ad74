package dev.obdevel.beacon;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Hunting aids: maps centred where the hunt leads, handing them out, the heart guardian's fall,
 * and the state message that refreshes an open table screen (a FOB, a rail gate or the tactical
 * enchanting table) without reopening it.
 */
final class Hunts {

    private Hunts() {}

    /** Blocks a map of scale 0 shows across; each scale step doubles it. */
    static final int MAP_BLOCKS = 128;

    /**
     * A filled map of the overworld centred exactly on ({@code x}, {@code z}) at {@code scale}
     * (0 to 4), with no player marker. A vanilla map snaps its centre to the scale's grid; this
     * one keeps the given centre, so two points placed around it stay on the map.
     */
    static ItemStack centredMap(ServerLevel l, int x, int z, int scale) {
        // The map data is read from a tag, the one way to give it a free centre.
        CompoundTag data = new CompoundTag();
        // The dimension is always the overworld, whichever level {@code l} is.
        data.m_128359_("dimension", Level.f_46428_.m_135782_().toString());
        data.m_128405_("xCenter", x);
        data.m_128405_("zCenter", z);
        // Clamped into 0 to MAX_MAP_SCALE: a scale of -1 becomes 0, and one above the maximum
        // becomes the maximum.
        data.m_128344_("scale", (byte) Math.max(0, Math.min(TacticalRules.MAX_MAP_SCALE, scale)));
        // With no tracking the map draws no player marker.
        data.m_128379_("trackingPosition", false);
        data.m_128379_("unlimitedTracking", false);
        data.m_128379_("locked", false);
        // The data is stored under a fresh id before the item refers to that id.
        int id = l.m_7354_();
        l.m_142325_(MapItem.m_42848_(id), MapItemSavedData.m_164807_(data));
        ItemStack map = new ItemStack(Items.f_42573_);
        // The item finds its data only through this id.
        map.m_41784_().m_128405_("map", id);
        return map;
    }

    /** Puts {@code stack} into the player's inventory; what does not fit drops at their feet. */
    static void give(ServerPlayer p, ItemStack stack) {
        // A partly added stack keeps only what did not fit, so only that remainder drops.
        if (!p.m_150109_().m_36054_(stack)) p.m_36176_(stack, false);
    }

    /**
     * The guardian of the heart {@code key} has fallen and its core stands. No hunt in the mod
     * follows a heart, so there is nothing to end; the heart's own mission tells the players
     * near it.
     */
    static void heartGuardianDown(ServerLevel l, long key) {
    }

    /** Server to client: a fresh state for the open FOB, rail gate, enchanting table or weapon platform screen. */
    record TableState(CompoundTag state) {
        /** Writes the state tag. */
        static void encode(TableState m, FriendlyByteBuf buf) {
            buf.m_130079_(m.state);
        }

        /** Reads the state tag; a missing tag reads as an empty one. */
        static TableState decode(FriendlyByteBuf buf) {
            // The tag can read as null, and the handler needs a tag it can hand on.
            CompoundTag n = buf.m_130260_();
            return new TableState(n == null ? new CompoundTag() : n);
        }

        /**
         * On the client's main thread, hands the state to whichever of the four screens is open;
         * with none open it is dropped, and a server runs nothing.
         */
        static void handle(TableState m, Supplier<NetworkEvent.Context> ctx) {
            // The screen work runs on the main thread, and only on a client, so client classes are
            // never loaded on a server.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                // Each screen class takes only its own state, so at most one of these acts.
                if (Minecraft.m_91087_().f_91080_ instanceof FobClient.FobScreen screen) screen.update(m.state);
                GateClient.state(m.state);
                EnchantClient.state(m.state);
                PlatformScreen.state(m.state);
            }));
            // Marked handled at once; the work itself runs later on the main thread.
            ctx.get().setPacketHandled(true);
        }
    }
}
