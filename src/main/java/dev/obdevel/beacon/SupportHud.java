package dev.obdevel.beacon;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * What the radio's HUD shows of fire support: each fire type's accent colour, and the fire type
 * the local player's fire flares call, which the server sends at login and whenever it changes.
 */
@Mod.EventBusSubscriber(modid = "eternal_defense")
public final class SupportHud {
    private SupportHud() {}

    /** Each fire type's accent colour (ARGB), indexed by {@link CannonUpgrades.FireType} ordinal. */
    static final int[] ACCENT = {
            0xFFFF7A3D, // HE
            0xFFFFC14D, // CLUSTER
            0xFFB8A48A, // BUNKER
            0xFFFF4A2A, // NAPALM
            0xFF7FD8FF, // CRYO
            0xFFB07CFF, // GRAVITY
            0xFF5FE07C  // MEDIC
    };

    /** The local player's fire type, as the server last sent it; the first type until then. */
    private static CannonUpgrades.FireType current = CannonUpgrades.FireType.HE;

    /** The accent colour of a fire type. */
    static int accent(CannonUpgrades.FireType type) {
        // ACCENT needs one entry per fire type, in ordinal order; a fire type without a colour
        // here throws ArrayIndexOutOfBoundsException.
        return ACCENT[type.ordinal()];
    }

    /** The fire type the local player's fire flares call. */
    static CannonUpgrades.FireType current() {
        return current;
    }

    /** Sends the player their base's fire type (the first type while they have no base). */
    static void send(ServerPlayer p) {
        SupportData.Base base = SupportData.get(p.m_284548_()).of(p.m_20148_());
        // A player without a base is sent ordinal 0, the first type, which is also the client's
        // starting value, so the HUD shows the same either way.
        BeaconNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Sync(base == null ? 0 : base.fire));
    }

    /** At login the client learns its fire type. */
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        // The pattern also binds the ServerPlayer that send needs; any other kind of player gets
        // no packet.
        if (e.getEntity() instanceof ServerPlayer p) send(p);
    }

    /** Server to client: the player's fire type, as its ordinal. */
    record Sync(int fire) {
        /** Writes the ordinal. */
        static void encode(Sync m, FriendlyByteBuf buf) {
            // The fire type crosses the wire as its ordinal, so the client's FireType order must
            // match the server's.
            buf.m_130130_(m.fire);
        }

        /** Reads what {@link #encode} wrote. */
        static Sync decode(FriendlyByteBuf buf) {
            // This must read the same format that encode writes, or every later field of the
            // buffer is misread.
            return new Sync(buf.m_130242_());
        }

        /** On the main thread; only a client keeps it. */
        static void handle(Sync m, Supplier<NetworkEvent.Context> ctx) {
            // The update is queued so it runs on the main thread, where the HUD reads current.
            // DistExecutor runs the write only on a client, so a dedicated server never touches
            // the field.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> current = CannonUpgrades.FireType.of(m.fire)));
            // Marked handled at once; the queued work still runs later.
            ctx.get().setPacketHandled(true);
        }
    }
}
