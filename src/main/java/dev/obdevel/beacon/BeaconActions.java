package dev.obdevel.beacon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Requests that wait for the player's confirmation: planting the defense beacon, removing it
 * (which resets the campaign) and removing a FOB. The server keeps each player's latest request;
 * the player's answer carries it out only when it matches that request.
 */
final class BeaconActions {

    private BeaconActions() {}

    /** Planting the defense beacon. */
    static final String PLACE = "place";
    /** Removing the defense beacon and resetting the campaign. */
    static final String REMOVE = "remove";
    /** Removing a registered FOB. */
    static final String REMOVE_FOB = "remove_fob";

    /** A request waiting for its answer: its kind, the FOB id (0 for the beacon) and the click. */
    private record Pending(String kind, long id, UseOnContext ctx) {}

    /** Each player's latest unanswered request; a new request replaces the old one. */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    /**
     * Keeps a beacon placement click until the player confirms it. The client opened its prompt
     * itself for the same click ({@link BeaconStartup#begin}), so nothing is sent.
     */
    static void requestPlacement(ServerPlayer p, UseOnContext ctx) {
        // A placement has id 0. A matching answer must carry PLACE and 0.
        PENDING.put(p.m_20148_(), new Pending(PLACE, 0L, ctx));
    }

    /** Asks the player to confirm removing the defense beacon. */
    static void requestRemoval(ServerPlayer p) {
        PENDING.put(p.m_20148_(), new Pending(REMOVE, 0L, null));
        // The beacon has no name to show, but an empty one is still written, because the prompt
        // always carries the field.
        BeaconNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Prompt(REMOVE, 0L, ""));
    }

    /** Asks the player to confirm removing the FOB {@code id}, shown by its {@code name}. */
    static void requestFobRemoval(ServerPlayer p, long id, String name) {
        PENDING.put(p.m_20148_(), new Pending(REMOVE_FOB, id, null));
        BeaconNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Prompt(REMOVE_FOB, id, name));
    }

    /** Client: sends the player's answer to the prompt of {@code kind} and {@code id}. */
    static void reply(String kind, long id, boolean yes) {
        BeaconNetwork.CHANNEL.sendToServer(new Answer(kind, id, yes));
    }

    /**
     * Server: the player answered. An answer that is not for their latest request is stale and
     * ignored; any answer to the latest one closes it, and a yes carries it out.
     */
    static void answer(ServerPlayer p, String kind, long id, boolean yes) {
        Pending pending = PENDING.get(p.m_20148_());
        // Kind and id must both match. After a prompt for FOB 7 and then one for FOB 9, a late yes
        // for 7 is ignored and 9 stays pending.
        if (pending == null || !pending.kind().equals(kind) || pending.id() != id) return;
        // The request is removed before it is carried out, so a repeated answer packet finds
        // nothing and does nothing.
        PENDING.remove(p.m_20148_());
        if (!yes) return;
        switch (kind) {
            case PLACE -> place(p, pending.ctx());
            case REMOVE -> removeBeacon(p);
            // Fobs.remove refuses when the FOB is gone or the player is no longer within 8 blocks.
            case REMOVE_FOB -> {
                if (!Fobs.remove(p, id)) Fobs.say(p, "fob.remove_refused");
            }
            default -> { }
        }
    }

    /**
     * The confirmed placement: the block item's own placement for the kept click, provided the
     * stack clicked with is still in that hand. A beacon that stands afterwards starts a new
     * campaign around it. There is one beacon, in the overworld, where the campaign lives.
     */
    private static void place(ServerPlayer p, UseOnContext ctx) {
        ItemStack stack = ctx.m_43722_();
        // The prompt may be answered after the stack was moved or used up; then nothing is placed.
        if (stack.m_41619_() || p.m_21120_(ctx.m_43724_()) != stack
                || !(stack.m_41720_() instanceof BeaconItems.Placement item)) return;
        if (!(ctx.m_43725_() instanceof ServerLevel l) || l.m_46472_() != Level.f_46428_) {
            p.m_5661_(Component.m_237115_("gui.eternal_defense.beacon.overworld"), true);
            return;
        }
        CampaignData d = CampaignData.get(l);
        if (d.installed()) {
            p.m_5661_(Component.m_237115_("gui.eternal_defense.beacon.already"), true);
            return;
        }
        // Where the block will go (the clicked block, or the one beside it), read before placing.
        BlockPos at = new BlockPlaceContext(ctx).m_8083_().m_7949_();
        // If the item placement fails, the structure check is skipped. If either fails, the
        // campaign is left untouched.
        if (!item.confirmedPlace(ctx).m_19077_() || !DefenseStructures.beacon(l, at)) return;
        d.beacon = at;
        // The serial rises with each planting, and reset never clears it, so each campaign has its
        // own number.
        d.campaignSerial++;
        d.phase = "preparation";
        d.preparationTicks = 0;
        // Marks the data dirty so the new campaign is saved.
        d.m_77762_();
        ObdeVel.announce(l, Component.m_237110_("gui.eternal_defense.beacon.planted", p.m_5446_()));
        BeaconNetwork.syncNearby(l, d);
    }

    /**
     * The confirmed removal of the defense beacon: its block and parts go, the player gets the
     * beacon back together with the stacks waiting in its reward box, and the campaign starts
     * over (only the count of campaigns stays).
     */
    private static void removeBeacon(ServerPlayer p) {
        // This is always the overworld, where the beacon lives, whichever level the player is in.
        ServerLevel l = p.f_8924_.m_129783_();
        CampaignData d = CampaignData.get(l);
        if (!d.installed()) return;
        BlockPos pos = d.beacon;
        // The rewards belong to the player who packs the beacon up, boxed or still queued.
        for (int i = 0; i < d.rewardBox.m_6643_(); i++) {
            // Taking the stack out of the slot means nothing is left behind for a second hand-out.
            ItemStack s = d.rewardBox.m_8016_(i);
            if (!s.m_41619_()) ObdeVel.give(p, s);
        }
        for (CompoundTag t : d.rewards) {
            // Tags that yield an empty stack are skipped.
            ItemStack s = ItemStack.m_41712_(t);
            if (!s.m_41619_()) ObdeVel.give(p, s);
        }
        reset(d);
        d.m_77762_();
        // The block's own removal clears its parts.
        l.m_7471_(pos, false);
        RaidTargets.reset(l);
        RaidDigging.reset(l);
        ObdeVel.give(p, new ItemStack(ObdeVel.BEACON_ITEM.get()));
        ObdeVel.announce(l, Component.m_237110_("gui.eternal_defense.beacon.removed", p.m_5446_()));
    }

    /** Puts every field of the campaign back to its start value, except the campaign count. */
    private static void reset(CampaignData d) {
        d.beacon = null;
        d.phase = "preparation";
        d.preparationTicks = 0;
        d.respiteTicks = 0;
        d.raidTier = 0;
        d.raidType = "normal";
        d.hardRaid = false;
        d.introRaid = false;
        d.wave = 0;
        d.raidTicks = 0;
        d.health = 0;
        d.raiders.clear();
        d.spawnRemaining = 0;
        d.wavePlayers = 0;
        d.eliteLeft = 0;
        d.eliteThisWave = false;
        d.eliteWaves = 0;
        d.bossKilled = false;
        d.snapshot.clear();
        d.bridges.clear();
        d.log = null;
        d.reports.clear();
        d.chosenMods.clear();
        d.activeMods.clear();
        d.nextRaidType = "normal";
        d.introCompleted = false;
        d.victories = 0;
        d.raidsStarted = 0;
        d.rewardTier = 0;
        d.score = 0;
        d.rewards.clear();
        d.rewardBox.m_6211_();
    }

    /** Server to client: ask the player to confirm a request ("remove" or "remove_fob"). */
    record Prompt(String kind, long id, String name) {
        /** Writes the kind, the FOB id and the name shown. */
        static void encode(Prompt m, FriendlyByteBuf buf) {
            // Field order here must match decode.
            buf.m_130070_(m.kind);
            buf.writeLong(m.id);
            buf.m_130070_(m.name);
        }

        /** Reads what {@link #encode} wrote, in the same order. */
        static Prompt decode(FriendlyByteBuf buf) {
            return new Prompt(buf.m_130277_(), buf.readLong(), buf.m_130277_());
        }

        /** On the client's main thread, the client shows the prompt; a server runs nothing. */
        static void handle(Prompt m, Supplier<NetworkEvent.Context> ctx) {
            // The nested supplier keeps client-only classes out of a dedicated server.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> BeaconStartup.confirm(m.kind, m.id, m.name)));
            // The packet is marked handled at once; the work itself runs later on the main thread.
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client to server: the player's answer to a prompt. */
    record Answer(String kind, long id, boolean yes) {
        /** Writes the kind, the FOB id and the answer. */
        static void encode(Answer m, FriendlyByteBuf buf) {
            buf.m_130070_(m.kind);
            buf.writeLong(m.id);
            buf.writeBoolean(m.yes);
        }

        /** Reads what {@link #encode} wrote, in the same order. */
        static Answer decode(FriendlyByteBuf buf) {
            return new Answer(buf.m_130277_(), buf.readLong(), buf.readBoolean());
        }

        /** On the server's main thread, answers the sender's request. */
        static void handle(Answer m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer p = c.getSender();
                // The sender can be null, and such an answer is dropped.
                if (p != null) answer(p, m.kind, m.id, m.yes);
            });
            c.setPacketHandled(true);
        }
    }
}
