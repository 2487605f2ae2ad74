package dev.obdevel.beacon;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps the animations of stand-in bodies (rendered players that are not the level's own
 * entities) moving by ticking their Player Animator animation stack as they render.
 *
 * <p>Player Animator is optional, so it is reached through reflection only. A body that was
 * not rendered for a while catches up on the ticks it missed, up to {@link #MOST_AT_ONCE}.
 */
@Mod.EventBusSubscriber(modid = "eternal_defense", value = Dist.CLIENT)
public final class StandInAnimations {
    private StandInAnimations() {
    }

    /** The game time each stand-in body was last rendered at. */
    static final Map<Player, Long> MOVED = new WeakHashMap<>();

    /** The most ticks a body catches up in one render. */
    static final int MOST_AT_ONCE = 20;

    private static Method stack, tick;
    private static boolean resolved, available;

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void render(RenderPlayerEvent.Pre event) {
        var player = event.getEntity();
        var level = player.m_9236_();
        if (level == null || level.m_6815_(player.m_19879_()) == player
            || !DefenseClientConfig.get(DefenseClientConfig.STAND_IN_ANIMATIONS) || !available()) return;
        long now = level.m_46467_();
        // A body rendered for the first time catches up nothing.
        long missed = ticks(MOVED.getOrDefault(player, now), now);
        // The time is stored before ticking, so a failed tick does not make the same gap get
        // caught up again.
        MOVED.put(player, now);
        for (long i = 0; i < missed; i++) {
            if (!tick(player)) return;
        }
    }

    /** Ticks to catch up between two renders, clamped to {@code 0..MOST_AT_ONCE}. */
    static long ticks(long last, long now) {
        // Clamped both ways: a jump back in time gives 0, and a long absence gives at most 20.
        return Math.max(0, Math.min(MOST_AT_ONCE, now - last));
    }

    /** Looks the reflective methods up once, and answers from that ever after. */
    private static boolean available() {
        if (!resolved) {
            // Marked resolved before the lookup, so a failure is not tried again on every render.
            resolved = true;
            // Only look for the classes when Player Animator is loaded.
            if (ModList.get().isLoaded("playeranimator")) {
                try {
                    stack = Class.forName("dev.kosmx.playerAnim.api.IPlayer").getMethod("getAnimationStack");
                    tick = Class.forName("dev.kosmx.playerAnim.api.layered.IAnimation").getMethod("tick");
                    available = true;
                } catch (ReflectiveOperationException e) {
                    LogUtils.getLogger().warn("Player Animator is loaded but its animation stack was not found; "
                        + "stand-in bodies are left alone", e);
                }
            }
        }
        return available;
    }

    /** Ticks one body's animation stack once; false when that cannot be done. */
    private static boolean tick(Player player) {
        try {
            // A body that does not carry the animator interface is skipped quietly without turning
            // the feature off.
            if (!stack.getDeclaringClass().isInstance(player)) return false;
            var layers = stack.invoke(player);
            if (layers != null) tick.invoke(layers);
            return true;
        } catch (ReflectiveOperationException e) {
            // One failed call turns the feature off for the rest of the session.
            available = false;
            LogUtils.getLogger().warn("Could not move a stand-in body's animations on; stopped trying", e);
            return false;
        }
    }
}
