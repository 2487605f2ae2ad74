package dev.obdevel.beacon;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server side of the FOB outline: decides which FOB zones each player
 * currently needs and pushes them to that player's client, together with
 * a placement preview while the FOB beacon is held.
 */
final class FobOutline {

    /** Push-decision cadence: everything below runs every half second. */
    static final int PREVIEW_TICKS = 10;

    /** Players not holding the beacon get their zones refreshed this often;
     *  also how long a cached zone lookup stays valid. */
    static final int ZONES_TICKS = 40;

    /** A FOB's zone is only sent to players within this many blocks of it
     *  on the X and Z axes. */
    static final int NEAR = 10 * 16;

    /** Unchanged state is still resent after this many ticks; also the age
     *  after which cached zone lookups are purged. */
    static final int RESEND_TICKS = 200;

    private FobOutline() {}

    private record Sent(int hash, long at) {}

    /** State last sent per player, so unchanged repeats are skipped. */
    private static final Map<UUID, Sent> SENT = new HashMap<>();

    private record Looked(Set<Long> sections, long at) {}

    /** Zone lookups remembered briefly per chunk section, so previews
     *  sweeping across a build don't re-scan the neighbourhood per block.
     *  Stale entries are purged every RESEND_TICKS. */
    private static final Map<Long, Looked> LOOKED = new HashMap<>();

    static void clear() {
        SENT.clear();
        LOOKED.clear();
    }

    /**
     * Dropping the entry makes the next pass send this player's state unconditionally.
     */
    static void forget(ServerPlayer p) {
        SENT.remove(p.m_20148_());
    }

    /** Whether the player holds the FOB beacon in either hand. */
    static boolean holds(Player p) {
        return p.m_21205_().m_150930_(ObdeVel.FOB_BEACON_ITEM.get())
                || p.m_21206_().m_150930_(ObdeVel.FOB_BEACON_ITEM.get());
    }

    static void tick(ServerLevel l, int clock) {
        if (clock % PREVIEW_TICKS != 0) return;
        if (clock % RESEND_TICKS == 0) {
            // Drop cached lookups older than RESEND_TICKS, or stamped in the
            // future (game time went backwards).
            LOOKED.entrySet().removeIf(e -> l.m_46467_() - e.getValue().at() > RESEND_TICKS
                    || l.m_46467_() < e.getValue().at());
        }
        for (ServerPlayer p : l.m_7654_().m_6846_().m_11314_()) {
            // Fake players have no client to receive the packet and are never tracked in SENT.
            if (p instanceof FakePlayer) continue;
            boolean holding = holds(p);
            // Players not holding the beacon are handled only on ticks that are multiples of
            // ZONES_TICKS, so their refreshes are four times rarer than the preview cadence.
            if (!holding && clock % ZONES_TICKS != 0) continue;

            CompoundTag data = state(p, holding);
            Sent last = SENT.get(p.m_20148_());
            long now = l.m_46467_();
            // Only the hash of the tag is kept, so two different states with equal hashes are
            // treated as unchanged until the RESEND_TICKS resend.
            int hash = data.hashCode();
            // Resend when the data changed, or periodically every RESEND_TICKS
            // even if it didn't.
            if (last != null && last.hash() == hash && now - last.at() < RESEND_TICKS && now >= last.at()) {
                continue;
            }
            SENT.put(p.m_20148_(), new Sent(hash, now));
            BeaconNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Sync(data));
        }
    }

    /** What this player's client needs: the zones of nearby FOBs (only in
     *  the overworld), plus, while the beacon is held, the live preview of
     *  the targeted block. */
    static CompoundTag state(ServerPlayer p, boolean holding) {
        CompoundTag out = new CompoundTag();
        ListTag zones = new ListTag();
        out.m_128365_("zones", zones);
        // Outside the overworld the tag still carries an empty "zones" list, so the client sees
        // its outline cleared rather than kept.
        if (p.m_9236_().m_46472_() != Level.f_46428_) return out;
        ServerLevel l = p.m_284548_();
        for (FobData.Fob f : FobData.get(l).fobs.values()) {
            // Hidden zones only show while the beacon is held.
            if (!f.showZone && !holding) continue;
            // A square check on X and Z only; height is ignored, so a FOB far above or below still
            // counts when within NEAR blocks horizontally.
            if (Math.abs(f.pos.m_123341_() - p.m_20185_()) > NEAR
                    || Math.abs(f.pos.m_123343_() - p.m_20189_()) > NEAR) continue;
            Set<Long> sections = FobZone.of(l, f);
            if (sections.isEmpty()) continue;
            CompoundTag z = new CompoundTag();
            z.m_128356_("id", f.id);
            z.m_128359_("name", f.name);
            z.m_128359_("state", f.state.id());
            z.m_128405_("ground", f.pos.m_123342_());
            // Harvester FOBs send a box instead of their section list; the sections are still
            // looked up so an empty zone skips the FOB either way.
            if (f.harvester) {
                z.m_128385_("box", FobZone.harvesterBox(f.pos));
            } else {
                z.m_128388_("sections", sorted(sections));
            }
            zones.add(z);
        }
        if (holding) {
            BlockPos at = target(p);
            if (at != null) out.m_128365_("preview", preview(l, at));
        }
        return out;
    }

    /** Where the held beacon would be placed right now, from a block raycast
     *  (fluids ignored). Null when no block is targeted. */
    static BlockPos target(ServerPlayer p) {
        HitResult hit = p.m_19907_(p.getBlockReach(), 1f, false);
        if (hit.m_6662_() != HitResult.Type.BLOCK
                || !(hit instanceof BlockHitResult block)) return null;
        // The main hand wins when both hands hold the beacon, matching the hand the placement
        // context is built from.
        InteractionHand hand = p.m_21205_().m_150930_(ObdeVel.FOB_BEACON_ITEM.get())
                ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        // The placement context gives the block the beacon would occupy, which is the clicked
        // block itself when it can be replaced, otherwise the neighbour on the hit face.
        return new BlockPlaceContext(p, hand, p.m_21120_(hand), block).m_8083_();
    }

    /** The placement numbers for one candidate position: any problem with
     *  planting there, villagers, beds and jobs in the zone, and the zone's
     *  sections. */
    static CompoundTag preview(ServerLevel l, BlockPos at) {
        // The looked-up zone is cached per chunk section for ZONES_TICKS.
        long key = SectionPos.m_123209_(SectionPos.m_123171_(at.m_123341_()),
                SectionPos.m_123171_(at.m_123342_()),
                SectionPos.m_123171_(at.m_123343_()));
        Looked looked = LOOKED.get(key);
        long now = l.m_46467_();
        Set<Long> zone;
        // Cached sections are reused only while younger than ZONES_TICKS and not stamped ahead of
        // now, so a backwards jump in game time triggers a fresh lookup.
        if (looked != null && now - looked.at() < ZONES_TICKS && now >= looked.at()) {
            zone = looked.sections();
        } else {
            zone = FobZone.sections(l, at);
            LOOKED.put(key, new Looked(zone, now));
        }
        CompoundTag n = new CompoundTag();
        n.m_128356_("pos", at.m_121878_());
        String problem = Fobs.plantProblem(l, at, zone);
        // A null problem is sent as an empty string because the tag cannot hold null.
        n.m_128359_("problem", problem == null ? "" : problem);
        n.m_128405_("villagers", zone.isEmpty() ? 0 : FobZone.villagers(l, zone).size());
        // An empty zone reports zero beds and jobs without scanning; new int[2] supplies the two
        // zero slots.
        int[] places = zone.isEmpty() ? new int[2] : FobZone.homesAndJobs(l, zone);
        n.m_128405_("beds", places[0]);
        n.m_128405_("jobs", places[1]);
        n.m_128388_("sections", sorted(zone));
        return n;
    }

    /**
     * Sorting makes the array order, and so the tag hash, independent of set iteration order;
     * without it identical zones could hash differently and be resent every pass.
     */
    private static long[] sorted(Set<Long> s) {
        long[] a = s.stream().mapToLong(Long::longValue).toArray();
        java.util.Arrays.sort(a);
        return a;
    }

    /** Server → client outline/preview state ({@code BeaconNetwork}). */
    record Sync(CompoundTag data) {
        static void encode(Sync p, net.minecraft.network.FriendlyByteBuf b) {
            b.m_130079_(p.data);
        }

        static Sync decode(net.minecraft.network.FriendlyByteBuf b) {
            CompoundTag n = b.m_130260_();
            // A missing tag decodes as an empty one, which the client treats as no zones and no
            // preview.
            return new Sync(n == null ? new CompoundTag() : n);
        }

        static void handle(Sync p, java.util.function.Supplier<net.minecraftforge.network.NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(
                    () -> net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(
                            net.minecraftforge.api.distmarker.Dist.CLIENT,
                            () -> () -> FobOutlineClient.receive(p.data)));
            // Marked handled right away; the work itself runs later on the main thread, and only
            // on a client.
            ctx.get().setPacketHandled(true);
        }
    }
}
