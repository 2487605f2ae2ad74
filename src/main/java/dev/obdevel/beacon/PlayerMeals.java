package dev.obdevel.beacon;

import java.util.ArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * What meals and zones do to a player. An eaten meal is kept in the player's data with the ticks it
 * still owes: at home (the Base or a working FOB) its effects are endless and the time stands
 * still, away from home they run down. A zone's effect is kept on while the player is inside.
 */
final class PlayerMeals {
    /** The player's meal in their persistent data: {@code Meal} and {@code Remaining}. */
    static final String KEY = "eternal_defense:meal";
    /** Ticks between checks that the meal's effects are on at the wanted length. */
    static final int SYNC = 10;

    private PlayerMeals() {}

    /** Eats a meal: the previous meal's effects come off and this one's go on, for its full duration. */
    static void eat(ServerPlayer player, MealData meal) {
        MealData old = meal(player);
        // The old meal comes off before the new one goes on. takeOff removes by effect type, so
        // doing it afterwards would strip an effect both meals share.
        if (old != null) takeOff(player, old);
        CompoundTag t = new CompoundTag();
        t.m_128365_("Meal", meal.save());
        t.m_128405_("Remaining", meal.duration());
        player.getPersistentData().m_128365_(KEY, t);
        // The first sync gives the effects their home or away length straight away, rather than on
        // the next half-second check.
        sync(player, meal, MealZone.at(player).home(), meal.duration());
    }

    /** The meal the player still digests, or null. */
    static MealData meal(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        return data.m_128441_(KEY) ? MealData.load(data.m_128469_(KEY).m_128469_("Meal")) : null;
    }

    /** One tick of the player's meal: it runs down away from home, and comes off when done. */
    static void tick(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(KEY)) return;
        CompoundTag t = data.m_128469_(KEY);
        MealData meal = MealData.load(t.m_128469_("Meal"));
        // A meal that cannot be read is dropped without taking anything off, since its effects are
        // unknown.
        if (meal == null) {
            data.m_128473_(KEY);
            return;
        }
        boolean home = MealZone.at(player).home();
        int remaining = t.m_128451_("Remaining");
        // Only time away counts down. A 600-tick meal eaten away, then 200 ticks away and a return
        // home, keeps 400 ticks.
        if (!home) t.m_128405_("Remaining", --remaining);
        // This check runs at home too, so a meal with no ticks left is removed wherever the player
        // is.
        if (remaining <= 0) {
            data.m_128473_(KEY);
            takeOff(player, meal);
            return;
        }
        // Every half second: catches a change of home and effects lost without an event.
        if (player.f_19797_ % SYNC == 0) sync(player, meal, home, remaining);
    }

    /**
     * Puts each of the meal's effects on at the length wanted: at home the mod's home length
     * (endless, or the timed fallback), away the ticks still owed. A layer already right is left.
     */
    static void sync(ServerPlayer player, MealData meal, boolean home, int remaining) {
        for (MealData.Bonus bonus : meal.bonuses()) {
            MobEffect effect = MealEffects.of(bonus.effect());
            MobEffectInstance cur = player.m_21124_(effect);
            // An effect layer is only kept when its amplifier matches the bonus level.
            boolean right = cur != null && cur.m_19564_() == bonus.level() && (home
                    ? EndlessEffects.settled(player, cur)
                    // Away, an endless or home-length layer is replaced by the time owed.
                    : !cur.m_267577_() && !EndlessEffects.steadyTime(cur.m_19557_()));
            if (right) continue;
            EndlessEffects.run(() -> {
                // A finite add may not replace an endless layer, so the old one goes first.
                if (cur != null) player.m_21195_(effect);
                // Meal effects are non-ambient with particles and icon shown. Zone effects below
                // are ambient with particles hidden.
                apply(player, new MobEffectInstance(effect, home ? EndlessEffects.home(player, effect) : remaining,
                        bonus.level(), false, true, true));
            });
        }
    }

    /** Takes the meal's effects off; they are the meal's own, so nobody else's layer goes with them. */
    static void takeOff(ServerPlayer player, MealData meal) {
        EndlessEffects.run(() -> {
            for (MealData.Bonus bonus : meal.bonuses()) player.m_21195_(MealEffects.of(bonus.effect()));
        });
    }

    /**
     * Keeps a zone's effect on the player while {@code inside}, at the length the mod gives at home
     * (endless, or the timed fallback), and takes it off once outside.
     */
    static void zoneEffect(ServerPlayer player, MobEffect effect, boolean inside) {
        MobEffectInstance current = player.m_21124_(effect);
        if (inside) {
            // Refreshed only when missing or not yet what home wants (a due fallback, say).
            if (current == null || !EndlessEffects.settled(player, current)) {
                EndlessEffects.run(() -> {
                    if (current != null) player.m_21195_(effect);
                    // Zone effects are always amplifier 0.
                    apply(player, new MobEffectInstance(effect, EndlessEffects.home(player, effect), 0, true, false, true));
                });
            }
        } else if (current != null) {
            // The zone's effect is the mod's own, so whatever layer is on goes.
            EndlessEffects.run(() -> player.m_21195_(effect));
        }
    }

    /** Adds the effect with no curing items, so milk does not take it off. */
    private static void apply(ServerPlayer player, MobEffectInstance instance) {
        instance.setCurativeItems(new ArrayList<>());
        player.m_7292_(instance);
    }

    /** The meal's tick, on the game bus. */
    static final class MealEvents {
        /** At the end of each living server player's tick, so a dead player's meal does not run down. */
        @SubscribeEvent
        public void tick(TickEvent.PlayerTickEvent e) {
            if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p && p.m_6084_()) PlayerMeals.tick(p);
        }
    }
}
