package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * The Loadout Station's rules with no world in them: packing a kit into a coin and back, the kit's
 * limits, the print's timeline and the path the player is carried along, and the capsule's motion.
 */
final class LoadoutRules {
    private LoadoutRules() {}

    // ------------------------------------------------------------------------
    // The kit in a coin
    // ------------------------------------------------------------------------

    /** Stacks in a kit: 4 armour, the offhand, then the 9 hotbar slots. */
    static final int KIT = 14;

    /** The coin tag's key for the kit list. */
    static final String KEY = "Kit";

    /** The kit as a coin tag: one compound per kit slot, in order, an empty compound for an empty slot. */
    static CompoundTag pack(List<CompoundTag> tags) {
        ListTag list = new ListTag();
        for (CompoundTag t : tags) list.add(t.m_6426_());
        CompoundTag out = new CompoundTag();
        out.m_128365_(KEY, list);
        return out;
    }

    /**
     * The kit slots of a coin tag, always {@link #KIT} of them: slots the tag does not hold (or a
     * coin with no tag at all) come back as empty compounds, so every kit position stays in place.
     */
    static List<CompoundTag> unpack(CompoundTag coin) {
        ArrayList<CompoundTag> out = new ArrayList<>();
        if (coin != null) {
            // 10 is the compound tag type.
            for (Tag t : coin.m_128437_(KEY, 10)) {
                if (out.size() == KIT) break;
                out.add(((CompoundTag) t).m_6426_());
            }
        }
        while (out.size() < KIT) out.add(new CompoundTag());
        return out;
    }

    /** The filled kit slots in a coin tag. */
    static int kitItems(CompoundTag coin) {
        int n = 0;
        for (CompoundTag t : unpack(coin)) if (!t.m_128456_()) n++;
        return n;
    }

    /** A tag's size in bytes of item data: the length of its written text. Null counts as nothing. */
    static int bytes(CompoundTag tag) {
        return tag == null ? 0 : tag.m_7916_().getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
    }

    /**
     * Why these kit slots cannot become a coin, or null: "empty" when every slot is empty,
     * "too_big" when the packed kit is larger than {@code limitBytes}.
     */
    static String kitProblem(List<CompoundTag> tags, int limitBytes) {
        boolean any = false;
        for (CompoundTag t : tags) if (!t.m_128456_()) any = true;
        if (!any) return "empty";
        if (bytes(pack(tags)) > limitBytes) return "too_big";
        return null;
    }

    /**
     * Whether a coin may go in a shelf slot. A slot with no kind ({@code kind} null) takes any coin
     * that holds a kit; a slot with a kind takes only a coin with exactly that kind's tag.
     */
    static boolean accepts(CompoundTag kind, CompoundTag coin) {
        if (kind == null) return coin.m_128441_(KEY);
        return kind.equals(coin);
    }

    // ------------------------------------------------------------------------
    // Who may start, and where the coin comes from
    // ------------------------------------------------------------------------

    /** Where a print's coin comes from. NONE means there is no coin. */
    enum CoinSource {
        /** The slot's own stock on the shelf. */
        SLOT,
        /** The coin in the player's main hand. */
        HAND,
        /** A hub of the supply network holding the exact coin. */
        HUB,
        /** No coin anywhere. */
        NONE
    }

    /** The slot's stock first, then the coin in hand, then the supply network. */
    static CoinSource source(int stock, boolean inHand, boolean hub) {
        if (stock > 0) return CoinSource.SLOT;
        if (inHand) return CoinSource.HAND;
        if (hub) return CoinSource.HUB;
        return CoinSource.NONE;
    }

    /**
     * One print per machine and one per player: "busy" when the machine is printing for someone,
     * "already" when the player is already in a print. The machine is asked first.
     */
    static String lockProblem(Map<UUID, ?> byMachine, Map<UUID, ?> byPlayer, UUID machine, UUID player) {
        if (byMachine.containsKey(machine)) return "busy";
        if (byPlayer.containsKey(player)) return "already";
        return null;
    }

    /**
     * Why the swap cannot happen, or null. The causes are the interrupt reasons, asked in this
     * order: the player gone, dead, elsewhere, the machine broken, no coin, no room for the old kit.
     */
    static String swapProblem(boolean online, boolean alive, boolean sameLevel, boolean machine,
                              boolean coin, boolean room) {
        if (!online) return "logout";
        if (!alive) return "death";
        if (!sameLevel) return "dimension";
        if (!machine) return "broken";
        if (!coin) return "no_coin";
        if (!room) return "no_room";
        return null;
    }

    /** Whole seconds until {@code readyAt}, rounded up; 0 once it has passed. 20 ticks a second. */
    static int secondsLeft(long readyAt, long now) {
        long ticks = readyAt - now;
        if (ticks <= 0) return 0;
        return (int) Math.min(Integer.MAX_VALUE, (ticks + 19) / 20);
    }

    /** The game time a finished print's cooldown of {@code cooldownSeconds} runs out. */
    static long readyAt(long now, int cooldownSeconds) {
        return now + cooldownSeconds * 20L;
    }

    // ------------------------------------------------------------------------
    // The walk in, in model units (blocks times 16, as LoadoutModel measures)
    // ------------------------------------------------------------------------

    /** How far from the middle of the doorway the player's feet may be to start, in model units (3 blocks). */
    static double leafReach() {
        return 48.0;
    }

    /**
     * Whether feet at this model-space point stand at the doors: within {@code reach} of the
     * middle of the doorway across the floor, and no more than a block above or below the ground
     * the station stands on. Null when they do, "approach" otherwise.
     */
    static String approach(double[] feet, double reach) {
        double dx = feet[0] - LoadoutModel.CENTRE;
        double dz = feet[2] - LoadoutModel.HINGE_Z;
        if (dx * dx + dz * dz > reach * reach) return "approach";
        // The ground is the bottom of the lowest cells; the cavity floor sits 2.5 units over it.
        if (feet[1] < LoadoutModel.MIN - LoadoutModel.PX || feet[1] > LoadoutModel.CAVITY_Y0 + LoadoutModel.PX)
            return "approach";
        return null;
    }

    /** Where the walk out ends, in model units: on the ground, half a block out of the front. */
    static double[] exitPoint() {
        return new double[] { LoadoutModel.CENTRE, LoadoutModel.MIN, LoadoutModel.MIN - 8.0 };
    }

    /** Straight distance between two points. */
    static double distance(double[] a, double[] b) {
        double dx = b[0] - a[0], dy = b[1] - a[1], dz = b[2] - a[2];
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** The spacing of the points {@link #clear} tests along a walk, in blocks. */
    static final double CLEAR_STEP = 0.1;

    /**
     * Whether the straight walk from {@code a} to {@code b} (in blocks) is free: feet points every
     * {@link #CLEAR_STEP} along it, ends included, none of them {@code blocked}. The feet are
     * taken at the higher end's height all the way, because the rig lifts the player over the
     * step between the ground and the floor.
     */
    static boolean clear(double[] a, double[] b, Predicate<double[]> blocked) {
        double y = Math.max(a[1], b[1]);
        double len = Math.sqrt((b[0] - a[0]) * (b[0] - a[0]) + (b[2] - a[2]) * (b[2] - a[2]));
        int steps = Math.max(1, (int) Math.ceil(len / CLEAR_STEP));
        for (int i = 0; i <= steps; i++) {
            double k = i / (double) steps;
            if (blocked.test(new double[] { a[0] + (b[0] - a[0]) * k, y, a[2] + (b[2] - a[2]) * k }))
                return false;
        }
        return true;
    }

    // ------------------------------------------------------------------------
    // The timeline
    // ------------------------------------------------------------------------

    /** The walk's speed, in blocks a tick (two blocks a second). */
    static final double WALK = 0.1;
    /** The ticks after the walk out while the doors close behind the player. */
    static final int CLOSE = 12;
    /** The cycle tick the old kit comes off and the new one goes on: the flash. */
    static final int SWAP_AT = 40;

    /** The parts of a print, in order. */
    enum Phase {
        /** The walk from where the player stood to the standing spot. */
        ENTRY,
        /** The doors shut, the ring and arms print, the doors open. */
        CYCLE,
        /** The walk from the standing spot to the exit. */
        EXIT,
        /** The player is out; the doors close. */
        CLOSE,
        /** Before the start or after the end. */
        DONE
    }

    /**
     * A print's ticks: the walk in ({@code entry} ticks), the {@link LoadoutModel#CYCLE_TICKS}
     * cycle, the walk out ({@code exitWalk} ticks), then {@link #CLOSE} ticks of closing doors.
     * Time {@code t} counts ticks from the request.
     */
    record Timeline(int entry, int exitWalk) {
        /** The first tick of the cycle. */
        int cycleStart() {
            return entry;
        }

        /** The tick the kit is swapped. */
        int swapTick() {
            return cycleStart() + SWAP_AT;
        }

        /** The tick the walk out ends and the doors start to close: the player is released. */
        int closeStart() {
            return cycleStart() + LoadoutModel.CYCLE_TICKS + exitWalk;
        }

        /** The tick the print is over. */
        int end() {
            return closeStart() + CLOSE;
        }

        /** Ticks into the cycle; negative before it, past 80 after it. */
        float cycleTick(float t) {
            return t - cycleStart();
        }

        /** Whether the player is held: from the request until the release. */
        boolean holding(float t) {
            return t >= 0 && t < closeStart();
        }

        /** Which part of the print {@code t} falls in. */
        Phase phase(float t) {
            if (t < 0 || t >= end()) return Phase.DONE;
            if (t < cycleStart()) return Phase.ENTRY;
            if (t < cycleStart() + LoadoutModel.CYCLE_TICKS) return Phase.CYCLE;
            if (t < closeStart()) return Phase.EXIT;
            return Phase.CLOSE;
        }

        /** The ring's travel at {@code t}, in model units. */
        float ring(float t) {
            return LoadoutModel.cycleRing(cycleTick(t));
        }

        /** The arms' swing at {@code t}, in degrees. */
        float arm(float t) {
            return LoadoutModel.cycleArm(cycleTick(t));
        }

        /**
         * The doors' opening at {@code t}, in degrees: opening over the first
         * {@link LoadoutModel#DOORS_SHUT_AT} ticks of the walk in (over the whole walk when it is
         * shorter, so they stand open when the cycle starts), the cycle's own motion, open through
         * the walk out, closing over the last {@link #CLOSE} ticks, shut outside the print.
         */
        float door(float t) {
            return switch (phase(t)) {
                case ENTRY -> LoadoutModel.DOOR_OPEN * Math.min(1f, t / Math.min(entry, LoadoutModel.DOORS_SHUT_AT));
                case CYCLE -> LoadoutModel.cycleDoor(cycleTick(t));
                case EXIT -> LoadoutModel.DOOR_OPEN;
                case CLOSE -> LoadoutModel.DOOR_OPEN * (1f - Math.min(1f, (t - closeStart()) / CLOSE));
                default -> 0f;
            };
        }
    }

    /** The timeline for walks of these lengths in blocks: each walk at least one tick. */
    static Timeline timeline(double in, double out) {
        return new Timeline(walkTicks(in), walkTicks(out));
    }

    /** The ticks a walk of this many blocks takes at {@link #WALK}, at least one. */
    private static int walkTicks(double blocks) {
        return Math.max(1, (int) Math.ceil(blocks / WALK));
    }

    /**
     * Where the player is at {@code t}: along the straight walk in, on the standing spot through
     * the cycle, along the straight walk out, then on the exit.
     */
    static double[] position(Timeline tl, float t, double[] from, double[] stand, double[] exit) {
        if (t <= 0) return from.clone();
        if (t < tl.cycleStart()) return lerp(from, stand, t / tl.entry());
        float out = t - (tl.cycleStart() + LoadoutModel.CYCLE_TICKS);
        if (out <= 0) return stand.clone();
        if (out < tl.exitWalk()) return lerp(stand, exit, out / tl.exitWalk());
        return exit.clone();
    }

    /** The point {@code k} of the way from {@code a} to {@code b}. */
    private static double[] lerp(double[] a, double[] b, double k) {
        return new double[] { a[0] + (b[0] - a[0]) * k, a[1] + (b[1] - a[1]) * k, a[2] + (b[2] - a[2]) * k };
    }

    /** The ticks the body takes, at the start of the cycle, to turn from its walk to face out. */
    static final int TURN = 10;

    /**
     * The body's yaw at {@code t}: along the walk in it faces where it walks, over the first
     * {@link #TURN} ticks of the cycle it turns the short way round to face out of the station
     * ({@code standYaw}), and keeps that from then on. A walk with no sideways length keeps
     * {@code standYaw} throughout.
     */
    static float yaw(Timeline tl, float t, double[] from, double[] stand, float standYaw) {
        double dx = stand[0] - from[0], dz = stand[2] - from[2];
        float walk = dx * dx + dz * dz > 1.0e-6 ? (float) Math.toDegrees(Math.atan2(-dx, dz)) : standYaw;
        if (t < tl.cycleStart()) return walk;
        float k = (t - tl.cycleStart()) / TURN;
        if (k >= 1f) return standYaw;
        return walk + wrap(standYaw - walk) * k;
    }

    /** How far the player is from where the path puts them at {@code t}. */
    static double drift(Timeline tl, float t, double[] at, double[] from, double[] stand, double[] exit) {
        return distance(at, position(tl, t, from, stand, exit));
    }

    /** The longest step the client's rig takes in one tick, in blocks. */
    static final double STEP = 0.6;

    /** One tick's step from {@code from} toward {@code target}: the target, or {@link #STEP} of the way to it. */
    static double[] toward(double[] from, double[] target) {
        double d = distance(from, target);
        if (d <= STEP) return target.clone();
        return lerp(from, target, STEP / d);
    }

    /** An angle in degrees, brought into [-180, 180). */
    static float wrap(float degrees) {
        float a = degrees % 360f;
        if (a >= 180f) a -= 360f;
        if (a < -180f) a += 360f;
        return a;
    }

    // ------------------------------------------------------------------------
    // The capsule
    // ------------------------------------------------------------------------

    /** Ticks the capsule takes to fold away. */
    static final int FOLD_TICKS = 20;
    /** Ticks the capsule's door takes to slide open or shut. */
    static final int DOOR_TICKS = 10;

    /** How far the capsule has folded at {@code now}: 0 before {@code foldAt} (or when unset, below 0), 1 when gone. */
    static float capsuleFold(float now, long foldAt) {
        if (foldAt < 0 || now <= foldAt) return 0f;
        return Math.min(1f, (now - foldAt) / FOLD_TICKS);
    }

    /**
     * The capsule door's slide at {@code now}, in model units: out to
     * {@link LoadoutModel#CAPSULE_DOOR_TRAVEL} over {@link #DOOR_TICKS} from {@code openAt}, back
     * over the same from {@code closeAt}. An unset time (below 0) has not happened.
     */
    static float capsuleDoor(float now, long openAt, long closeAt) {
        float travel = (float) LoadoutModel.CAPSULE_DOOR_TRAVEL;
        float open = openAt < 0 ? 0f : Math.max(0f, Math.min(1f, (now - openAt) / DOOR_TICKS));
        if (closeAt >= 0 && now > closeAt) open = Math.min(open, 1f - Math.min(1f, (now - closeAt) / DOOR_TICKS));
        return travel * open;
    }
}
