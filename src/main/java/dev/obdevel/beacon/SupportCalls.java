package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * The support calls a flare makes, and the ground rules they share with the catapult, the drone
 * pad and the SOS: where something can stand, how much open air lies above a spot, how a parcel is
 * dropped, and which cells a support platform keeps clear for returning players.
 */
final class SupportCalls {
    private SupportCalls() {}

    /** The highest clearance counted: 40 open blocks already count as open sky. */
    static final int MAX_CLEAR = 40;

    /** The return zone's half width across the platform's facing. */
    static final int ZONE_HALF = 1;
    /** How far in front of the platform the return zone reaches. */
    static final int ZONE_DEPTH = 3;
    /** How high the return zone reaches, from the platform's own level. */
    static final int ZONE_HEIGHT = 3;

    /**
     * The four calls, in flare-slot order (the radio's slots, its colours in
     * {@link RadioClient#COLORS} and the chatter counts follow this order; append only).
     */
    enum Kind {
        /** A supply parcel under a chute. */
        SUPPLY("supply"),
        /** A recall of the player to the support platform. */
        RETURN("return"),
        /** A strike of the base's support cannon, in the base's fire type. */
        FIRE("fire"),
        /** The active loadout coin's kit, brought down in a capsule. */
        LOADOUT("loadout");

        /** The id saved on the radio and used in translation keys ({@code radio.call.<id>}). */
        final String id;

        Kind(String id) {
            this.id = id;
        }

        /** The kind of an ordinal; out-of-range ordinals read as FIRE, the radio's default call. */
        static Kind of(int ordinal) {
            Kind[] all = values();
            // Any ordinal outside 0..3 falls back to FIRE instead of throwing.
            return ordinal >= 0 && ordinal < all.length ? all[ordinal] : FIRE;
        }
    }

    /**
     * Whether a player or a parcel can stand at {@code pos}: the cell and the one above it are dry
     * and have no collision, and the block below has a solid top face.
     */
    static boolean standable(ServerLevel l, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        // A player is two blocks tall, so both cells must be free of collision. Only the lower
        // cell is checked for fluid.
        return open(l, pos) && open(l, pos.m_7494_())
                && l.m_6425_(pos).m_76178_()
                && l.m_8055_(below).m_60783_(l, below, Direction.UP);
    }

    /** No collision shape in the cell. */
    private static boolean open(ServerLevel l, BlockPos pos) {
        return l.m_8055_(pos).m_60812_(l, pos).m_83281_();
    }

    /**
     * How many cells directly above {@code pos} are free of collision, counting up from the cell
     * above it and stopping at the first blocked one, at the build height, or at {@link #MAX_CLEAR}.
     */
    static int clearAbove(ServerLevel l, BlockPos pos) {
        int clear = 0;
        BlockPos p = pos;
        // The climb is capped at MAX_CLEAR, so one call inspects at most 40 cells.
        while (clear < MAX_CLEAR) {
            p = p.m_7494_();
            // The height test comes before the block test, so no cell at or above the build limit
            // is looked up. A spot near the limit reports less than MAX_CLEAR.
            if (p.m_123342_() >= l.m_151558_() || !open(l, p)) break;
            clear++;
        }
        return clear;
    }

    /**
     * Drops a parcel of {@code items} at {@code at}: from half a block below the clear height under
     * a chute when {@code outside}, otherwise set down on the spot with a puff of particles. The
     * owner, when there is one, is told where it comes down.
     */
    static void deliver(ServerLevel l, ServerPlayer owner, Vec3 at, ListTag items, boolean outside, int clear) {
        SupportCrate.ParcelEntity parcel = new SupportCrate.ParcelEntity(ObdeVel.PARCEL.get(), l);
        parcel.setContents(items);
        if (outside) {
            // As on the drone pad: clear = 20 over a spot at y = 64 starts the drop at y = 83.5.
            parcel.m_6034_(at.f_82479_, at.f_82480_ + clear - 0.5, at.f_82481_);
            parcel.setFalling(true);
        } else {
            parcel.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
            parcel.setFalling(false);
            l.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 18, 0.3, 0.4, 0.3, 0.05);
        }
        l.m_7967_(parcel);
        // A null owner is allowed: the parcel still lands, and no one is told.
        if (owner != null) {
            // The coordinates are floored, so a negative position prints the block it lies in:
            // -0.5 prints -1.
            owner.m_5661_(Component.m_237110_("gui.eternal_defense.support.parcel",
                    (int) Math.floor(at.f_82479_), (int) Math.floor(at.f_82480_), (int) Math.floor(at.f_82481_))
                    .m_130940_(ChatFormatting.GOLD), true);
        }
    }

    /**
     * The cells a platform keeps clear for returning players: a block of {@link #ZONE_HALF} * 2 + 1
     * wide, {@link #ZONE_DEPTH} deep and {@link #ZONE_HEIGHT} high, starting one block in front of
     * the platform (on its facing side) at the platform's own level. Nearest row first.
     */
    static List<BlockPos> returnZone(BlockPos platform, Direction facing) {
        List<BlockPos> cells = new ArrayList<>();
        // The cells run -ZONE_HALF..ZONE_HALF along the side direction, so the zone is centred on
        // the platform's line.
        Direction side = facing.m_122427_();
        for (int d = 1; d <= ZONE_DEPTH; d++) {
            for (int s = -ZONE_HALF; s <= ZONE_HALF; s++) {
                BlockPos ground = platform.m_5484_(facing, d).m_5484_(side, s);
                // With the current sizes this yields 3 deep * 3 wide * 3 high = 27 cells, ordered
                // by depth, then side, then height. The height counts from the ground cell itself.
                for (int y = 0; y < ZONE_HEIGHT; y++) cells.add(ground.m_6630_(y));
            }
        }
        return cells;
    }
}
