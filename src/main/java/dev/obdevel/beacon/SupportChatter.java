package dev.obdevel.beacon;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Radio chatter for the calls in {@link SupportCalls}: picks which line to play, keeps one line
 * on the air per player at a time, and avoids repeating the line played last.
 */
final class SupportChatter {

    private SupportChatter() {}

    /** How many lines each call kind has. */
    static final int FIRE_LINES = 6;
    static final int SUPPLY_LINES = 2;
    static final int RECALL_LINES = 3;
    static final int LOADOUT_LINES = 4;

    /** Fixed voice volume. */
    static final float VOLUME = 1.0F;

    /** Ticks each line keeps the radio engaged, indexed by line number minus one. */
    static final int[] FIRE_TICKS = {80, 93, 79, 82, 95, 71};
    static final int[] SUPPLY_TICKS = {85, 60};
    static final int[] RECALL_TICKS = {74, 64, 72};
    static final int[] LOADOUT_TICKS = {119, 100, 93, 152};

    /** Longest air time a claim may hold; an end further ahead than this is treated as stale. */
    static final int LONGEST = 160;

    /** Tick at which each player's current line ends, by player UUID. */
    private static final Map<UUID, Integer> ON_AIR = new HashMap<>();

    /** Last line played per player, indexed by call kind ordinal. */
    private static final Map<UUID, int[]> LAST = new HashMap<>();

    static int count(SupportCalls.Kind kind) {
        return switch (kind) {
            case FIRE -> FIRE_LINES;
            case SUPPLY -> SUPPLY_LINES;
            case RETURN -> RECALL_LINES;
            case LOADOUT -> LOADOUT_LINES;
        };
    }

    /** Line numbers of a call kind, 1-based: line 1 of a three-line call is {@code flare.recall_chatter_1}. */
    static int[] lines(SupportCalls.Kind kind) {
        return IntStream.rangeClosed(1, count(kind)).toArray();
    }

    /** The sound event name for one line of a call kind. */
    static String event(SupportCalls.Kind kind, int line) {
        String key = switch (kind) {
            case FIRE -> "chatter_";
            case SUPPLY -> "supply_chatter_";
            case RETURN -> "recall_chatter_";
            case LOADOUT -> "loadout_chatter_";
        };
        return "flare." + key + line;
    }

    /** Never {@code last} again while there is anything else to say. */
    static int pick(int[] lines, int last, int roll) {
        if (lines.length == 0) return 0;
        int[] choices = lines.length == 1
                ? lines
                : java.util.Arrays.stream(lines).filter(n -> n != last).toArray();
        // Only reached when every entry equals last, e.g. {2,2}, so pick still returns a line
        // instead of indexing an empty array.
        if (choices.length == 0) choices = lines; // every line equals last
        // floorMod keeps a negative roll in range: roll -7 over 3 choices gives index 2.
        return choices[Math.floorMod(roll, choices.length)];
    }

    /** Air time in ticks of one line. */
    static int ticks(SupportCalls.Kind kind, int line) {
        return switch (kind) {
            // line is 1-based as produced by lines(); 0 or a value above the count throws
            // ArrayIndexOutOfBoundsException.
            case FIRE -> FIRE_TICKS[line - 1];
            case SUPPLY -> SUPPLY_TICKS[line - 1];
            case RETURN -> RECALL_TICKS[line - 1];
            case LOADOUT -> LOADOUT_TICKS[line - 1];
        };
    }

    /** The radio is free once the claim has ended, or when its end lies further ahead than any line lasts. */
    static boolean free(int now, int until) {
        // The second test treats an end more than LONGEST ticks ahead as stale, so a claim left
        // over from a tick counter that went backwards cannot lock the radio. LONGEST must stay at
        // least the largest tick entry (152).
        return now >= until || until - now > LONGEST;
    }

    /** Take the radio for {@code ticks}; false while the player is still on the air. */
    static boolean claim(ServerPlayer player, int ticks) {
        int now = player.f_8924_.m_129921_();
        // With no entry, the default end is now, which counts as free.
        if (!free(now, ON_AIR.getOrDefault(player.m_20148_(), now))) return false;
        ON_AIR.put(player.m_20148_(), now + ticks);
        return true;
    }

    /**
     * Pick a line and transmit it: on a living owner if their radio is free, otherwise at the
     * flare's position.
     */
    static void say(ServerLevel level, Vec3 flare, SupportCalls.Kind kind, ServerPlayer owner) {
        // Without an owner, a fresh all-zero array means no line is excluded and nothing is
        // remembered between calls.
        int[] last = owner == null
                ? new int[SupportCalls.Kind.values().length]
                : LAST.computeIfAbsent(owner.m_20148_(), id -> new int[SupportCalls.Kind.values().length]);

        int line = pick(lines(kind), last[kind.ordinal()], level.f_46441_.m_188502_());
        if (line == 0) return; // no lines for this kind

        SoundEvent sound = DefenseSounds.chatter(kind, line);
        if (owner != null && owner.m_6084_()) {
            // A busy radio drops the line entirely rather than falling back to the flare position,
            // and last is left unchanged.
            if (!claim(owner, ticks(kind, line))) return;
            // Recorded only after a successful claim, so a dropped line can still be picked next
            // time.
            last[kind.ordinal()] = line;
            owner.m_9236_().m_6269_(null, owner, sound, SoundSource.VOICE, VOLUME, 1.0F);
        } else {
            // No living owner: play it where the call landed, for whoever is within earshot.
            level.m_6263_(null, flare.f_82479_, flare.f_82480_, flare.f_82481_, sound, SoundSource.VOICE, VOLUME, 1.0F);
        }
    }
}
