// Stand-in for Forge's MobEffectEvent: effects added to, checked for, expiring on or removed from an entity.
package net.minecraftforge.event.entity.living;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.HasResult;

/** Carries the effect instance (for Remove by effect alone, the one the entity has, or null). */
public class MobEffectEvent extends LivingEvent {
    protected final net.minecraft.world.effect.MobEffectInstance effectInstance;

    public MobEffectEvent(net.minecraft.world.entity.LivingEntity living, net.minecraft.world.effect.MobEffectInstance effectInstance) {
        super(living);
        this.effectInstance = effectInstance;
    }

    public net.minecraft.world.effect.MobEffectInstance getEffectInstance() {
        return effectInstance;
    }

    /** An effect is being removed; cancelling keeps it. */
    @Cancelable
    public static class Remove extends MobEffectEvent {
        private final net.minecraft.world.effect.MobEffect effect;

        public Remove(net.minecraft.world.entity.LivingEntity living, net.minecraft.world.effect.MobEffect effect) {
            super(living, living.m_21124_(effect));
            this.effect = effect;
        }

        public Remove(net.minecraft.world.entity.LivingEntity living, net.minecraft.world.effect.MobEffectInstance effectInstance) {
            super(living, effectInstance);
            this.effect = null;
        }

        /** The effect removed (from the instance when given one). */
        public net.minecraft.world.effect.MobEffect getEffect() {
            return effect != null ? effect : effectInstance == null ? null : effectInstance.m_19544_();
        }
    }

    /** Whether an effect may be applied: DENY refuses it, ALLOW forces it. */
    @HasResult
    public static class Applicable extends MobEffectEvent {
        public Applicable(net.minecraft.world.entity.LivingEntity living, net.minecraft.world.effect.MobEffectInstance effectInstance) {
            super(living, effectInstance);
        }
    }

    /** An effect was added (or replaced an old one). */
    public static class Added extends MobEffectEvent {
        private final net.minecraft.world.effect.MobEffectInstance oldEffectInstance;
        private final net.minecraft.world.entity.Entity source;

        public Added(net.minecraft.world.entity.LivingEntity living, net.minecraft.world.effect.MobEffectInstance oldEffectInstance,
                net.minecraft.world.effect.MobEffectInstance newEffectInstance, net.minecraft.world.entity.Entity source) {
            super(living, newEffectInstance);
            this.oldEffectInstance = oldEffectInstance;
            this.source = source;
        }

        public net.minecraft.world.effect.MobEffectInstance getOldEffectInstance() {
            return oldEffectInstance;
        }

        public net.minecraft.world.entity.Entity getEffectSource() {
            return source;
        }
    }

    /** An effect ran out. */
    public static class Expired extends MobEffectEvent {
        public Expired(net.minecraft.world.entity.LivingEntity living, net.minecraft.world.effect.MobEffectInstance effectInstance) {
            super(living, effectInstance);
        }
    }
}
