package dev.obdevel.beacon;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's own status effects of the kitchen and the base: one per meal effect, given by eating,
 * and the zone effects, given while standing in a zone (the Logistics Hub's).
 */
final class MealEffects {
    /** The effects' register; see {@link #register}. */
    private static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "eternal_defense");
    /** Inside the base while a Logistics Hub works. */
    static final RegistryObject<MobEffect> HUB = EFFECTS.register("logistics_hub", () -> new ZoneEffect(0x4FA3D9));
    /** One effect per meal effect, registered as {@code meal_<id>}. */
    static final Map<MealRules.Effect, RegistryObject<MobEffect>> MEALS = meals();

    private MealEffects() {}

    /** Registers the effects on the mod bus; called once by the mod's start. */
    static void register(IEventBus bus) {
        EFFECTS.register(bus);
    }

    /** Registers one effect per meal effect, in the enum's order. */
    private static Map<MealRules.Effect, RegistryObject<MobEffect>> meals() {
        // Keyed by the enum and filled for every constant, so each meal effect has an entry.
        EnumMap<MealRules.Effect, RegistryObject<MobEffect>> out = new EnumMap<>(MealRules.Effect.class);
        for (MealRules.Effect e : MealRules.Effect.values())
            out.put(e, EFFECTS.register("meal_" + e.id, () -> new MealEffect(e)));
        return out;
    }

    /** The status effect of a meal effect. */
    static MobEffect of(MealRules.Effect effect) {
        // A null effect finds no entry and fails here.
        return MEALS.get(effect).get();
    }

    /** Whether {@code effect} is one of the zone effects. */
    static boolean zone(MobEffect effect) {
        return effect instanceof ZoneEffect;
    }

    /** Whether {@code effect} is one of the meal effects. */
    static boolean isMeal(MobEffect effect) {
        return effect instanceof MealEffect;
    }

    /** A zone's effect: a beneficial marker that lasts while the player stays in the zone. */
    static final class ZoneEffect extends MobEffect {
        /** A zone effect shown in {@code color}. */
        ZoneEffect(int color) {
            super(MobEffectCategory.BENEFICIAL, color);
        }
    }

    /** A meal's effect: hearty and mending heal on a pace, sturdy keeps absorption up. */
    static final class MealEffect extends MobEffect {
        /** Ticks between heals of hearty; mending heals twice as often. */
        static final int HEAL_PERIOD = 100;
        /** Ticks between sturdy's absorption checks, and how long each absorption lasts. */
        static final int ABSORB_PERIOD = 200;

        /** Which meal effect this is. */
        final MealRules.Effect kind;

        /** The effect of {@code kind}, each in its own colour. */
        MealEffect(MealRules.Effect kind) {
            // A switch over the enum with no default: a new meal effect does not compile until it
            // has a colour here.
            super(MobEffectCategory.BENEFICIAL, switch (kind) {
                case HEARTY -> 0xD98A3A;
                case MENDING -> 0xE05C6B;
                case STURDY -> 0x8C7A5B;
            });
            this.kind = kind;
        }

        /** Whether this tick of the remaining duration heals or tops up: once per period. */
        @Override
        public boolean m_6584_(int duration, int amplifier) {
            int period = switch (kind) {
                case HEARTY -> HEAL_PERIOD;
                // 50 ticks, so mending heals twice as often as hearty.
                case MENDING -> HEAL_PERIOD / 2;
                case STURDY -> ABSORB_PERIOD;
            };
            // The duration counts down, so hearty with 600 ticks left acts at 600, 500, 400 and so
            // on; floorMod keeps the remainder non-negative.
            return Math.floorMod(duration, period) == 0;
        }

        /** One heal of a level + 1 health, or absorption I topped up when it ran out or ends this tick. */
        @Override
        public void m_6742_(LivingEntity entity, int amplifier) {
            if (kind == MealRules.Effect.STURDY) {
                // One ending this tick may tick after this check and go, so it is topped up too.
                MobEffectInstance held = entity.m_21124_(MobEffects.f_19617_);
                // && binds before ||, so a held one is replaced only when both of its own tests
                // pass.
                if (held == null || !held.m_267577_() && held.m_19557_() <= 1)
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19617_, ABSORB_PERIOD, amplifier, true, false, false));
            } else {
                entity.m_5634_(amplifier + 1.0F);
            }
        }
    }
}
