package dev.obdevel.beacon;

import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Watches endless effects that get removed or expire at home without the mod
 * doing it. Once {@link #LOSSES} such losses of one effect fall inside
 * {@link #WINDOW}, that effect gets a timed duration at home instead of an
 * endless one until the player logs out; the culprit is written to the log and
 * the player is told in chat.
 */
final class EndlessEffects {

    /** Duration of the timed home fallback, in ticks (twenty minutes). */
    static final int STEADY = 24_000;

    /** Ticks after which a timed fallback is due to be refreshed. */
    static final int REFRESH = 1_200;

    /** Window for repeated losses, in ticks. */
    static final int WINDOW = 600;

    /** Losses inside the window for the switch to the timed home fallback. */
    static final int LOSSES = 2;

    /** Times the mod itself acts on effects right now; depth, not a boolean. */
    static int own;

    /** The last culprit recorded. Empty if never seen. */
    static String lastBy = "";

    private static final Map<UUID, Map<MobEffect, Deque<Long>>> LOST = new HashMap<>();
    private static final Map<UUID, Set<MobEffect>> STEADY_FOR = new HashMap<>();

    private EndlessEffects() {
    }

    /** Whether a duration lies in the range of a timed home fallback. */
    static boolean steadyTime(int duration) {
        // Upper bound is STEADY itself. With the bounds here, 22760 is outside and 24000 is
        // inside.
        return duration > 22760 && duration <= STEADY;
    }

    /** Whether a timed fallback has run long enough to be refreshed. */
    static boolean due(int duration) {
        // With STEADY 24000 and REFRESH 1200, a fallback is due once 22800 ticks or fewer remain.
        return duration <= STEADY - REFRESH;
    }

    /**
     * Records a loss at {@code now} and reports whether at least {@link #LOSSES}
     * losses fall inside the window.
     */
    static boolean trips(Deque<Long> times, long now) {
        times.addLast(now);
        // Drops losses older than WINDOW before counting. With WINDOW 600, losses at ticks 100 and
        // 650 are 550 apart and both stay (trips). Losses at 100 and 701 are 601 apart, so the
        // first is dropped and only one remains.
        while (!times.isEmpty() && now - times.peekFirst() > WINDOW) {
            times.removeFirst();
        }
        return times.size() >= LOSSES;
    }

    static boolean steady(ServerPlayer player, MobEffect effect) {
        Set<MobEffect> set = STEADY_FOR.get(player.m_20148_());
        return set != null && set.contains(effect);
    }

    /**
     * The duration to restore the effect to at home: {@link #STEADY} for effects
     * that were switched to the timed fallback, -1 (endless) for the rest.
     */
    static int home(ServerPlayer player, MobEffect effect) {
        return steady(player, effect) ? STEADY : -1;
    }

    /** Whether the effect already has the kind of duration the mod gives it at home. */
    static boolean settled(ServerPlayer player, MobEffectInstance current) {
        if (steady(player, current.m_19544_())) {
            // A fallback counts as settled only while it is in the steadyTime range and not yet
            // due. A due one is reported unsettled so the caller refreshes it.
            return !current.m_267577_() && steadyTime(current.m_19557_())
                    && !due(current.m_19557_());
        }
        return current.m_267577_();
    }

    /** Runs an action on the effects as the mod itself. */
    static void run(Runnable action) {
        // A counter rather than a flag, so nested run calls keep own above zero until the
        // outermost one finishes. The finally block restores it even when the action throws.
        own++;
        try {
            action.run();
        } finally {
            own--;
        }
    }

    /** An endless effect was taken away from the player by someone other than the mod, at home. */
    static void lost(ServerPlayer player, MobEffect effect, String by) {
        Deque<Long> times = LOST
                .computeIfAbsent(player.m_20148_(), id -> new HashMap<>())
                .computeIfAbsent(effect, e -> new ArrayDeque<>());
        // Short-circuit: once an effect is on the timed fallback, further losses are neither
        // recorded nor logged again, so its deque stops growing.
        if (steady(player, effect) || !trips(times, player.m_284548_().m_46467_())) return;
        Set<MobEffect> set = STEADY_FOR.computeIfAbsent(player.m_20148_(), id -> new HashSet<>());
        // Computed before the add, so the chat message goes out only for the player's first
        // switched effect until forget clears the set.
        boolean first = set.isEmpty();
        set.add(effect);
        lastBy = by;
        LogUtils.getLogger().warn(
                "[Eternal Defense] {}'s endless {} was taken away {} times in {} s,"
                        + " last by {}: at home it now has a {}-minute timer instead.",
                player.m_36316_().getName(), effect.m_19482_().getString(),
                LOSSES, WINDOW / 20, by, 20);
        if (first) {
            player.m_213846_(Component
                    .m_237110_("gui.eternal_defense.endless.fallback", new Object[]{20})
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    /** The first outside frame of the stack: the code through which the removal passed. */
    static String culprit() {
        // The walk starts at the top of the current thread's stack, so skipped prefixes must cover
        // this class and every platform layer. Otherwise one of them would be reported as the
        // culprit.
        for (StackTraceElement f : Thread.currentThread().getStackTrace()) {
            String c = f.getClassName();
            if (c.startsWith("java.") || c.startsWith("jdk.") || c.startsWith("sun.")
                    || c.startsWith("net.minecraft.") || c.startsWith("net.minecraftforge.")
                    || c.startsWith("com.mojang.") || c.startsWith("cpw.mods.")
                    || c.startsWith("dev.obdevel.beacon.EndlessEffects")
                    || c.contains("__")) {
                continue;
            }
            return c + "." + f.getMethodName() + ":" + f.getLineNumber();
        }
        return "an unknown caller";
    }

    /**
     * Whether the instance is an endless or timed-fallback effect that comes from
     * {@link MealEffects#zone}, {@link MealEffects#isMeal} or the player's current drink.
     */
    static boolean tracked(ServerPlayer player, MobEffectInstance instance) {
        // Instances that are neither endless nor in the fallback range are never tracked, whatever
        // their effect.
        if (instance == null || !(instance.m_267577_() || steadyTime(instance.m_19557_()))) {
            return false;
        }
        MobEffect effect = instance.m_19544_();
        if (MealEffects.zone(effect) || MealEffects.isMeal(effect)) return true;
        PlayerDrinks.State state = PlayerDrinks.of(player);
        // Without drink state, only zone and meal effects are tracked.
        if (state == null) return false;
        for (DrinkData.Part part : state.drink.parts()) {
            if (part.mobEffect() == effect) return true;
        }
        return false;
    }

    /** Clears what is kept for a player. */
    static void forget(ServerPlayer player) {
        // Both maps are keyed by player UUID and only shrink here, on logout.
        LOST.remove(player.m_20148_());
        STEADY_FOR.remove(player.m_20148_());
    }

    static final class EndlessEvents {
        @SubscribeEvent
        public void endlessRemoved(MobEffectEvent.Remove e) {
            // Changes made inside run (own above zero) and removals another handler already
            // canceled are not counted as losses.
            if (own != 0 || !(e.getEntity() instanceof ServerPlayer player) || e.isCanceled()
                    || !MealZone.at(player).home() || !tracked(player, e.getEffectInstance())) {
                return;
            }
            lost(player, e.getEffectInstance().m_19544_(), culprit());
        }

        @SubscribeEvent
        public void endlessExpired(MobEffectEvent.Expired e) {
            // An endless effect only expires when another mod cut its time; check it as an endless copy.
            if (own != 0 || !(e.getEntity() instanceof ServerPlayer player) || !MealZone.at(player).home()
                    || e.getEffectInstance() == null || e.getEffectInstance().m_19544_() == null
                    || !tracked(player, withTime(e.getEffectInstance()))) {
                return;
            }
            lost(player, e.getEffectInstance().m_19544_(), "its time set to 0 (another mod)");
        }

        @SubscribeEvent
        public void endlessLogout(PlayerEvent.PlayerLoggedOutEvent e) {
            if (e.getEntity() instanceof ServerPlayer player) forget(player);
        }
    }

    /**
     * Keeps the effect and the third constructor argument, but forces duration -1 so tracked sees
     * it as endless.
     */
    private static MobEffectInstance withTime(MobEffectInstance instance) {
        return new MobEffectInstance(instance.m_19544_(), -1,
                instance.m_19564_());
    }
}
