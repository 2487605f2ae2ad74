// Stand-in for Forge's LivingEvent: an event about one living entity.
package net.minecraftforge.event.entity.living;

import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Cancelable;

/** Carries its living entity. */
public class LivingEvent extends EntityEvent {
    private final net.minecraft.world.entity.LivingEntity livingEntity;

    public LivingEvent(net.minecraft.world.entity.LivingEntity entity) {
        super(entity);
        this.livingEntity = entity;
    }

    @Override
    public net.minecraft.world.entity.LivingEntity getEntity() {
        return livingEntity;
    }

    /** Posted each tick of a living entity; cancelling skips its tick. */
    @Cancelable
    public static class LivingTickEvent extends LivingEvent {
        public LivingTickEvent(net.minecraft.world.entity.LivingEntity entity) {
            super(entity);
        }
    }

    /** Posted when a living entity jumps. */
    public static class LivingJumpEvent extends LivingEvent {
        public LivingJumpEvent(net.minecraft.world.entity.LivingEntity entity) {
            super(entity);
        }
    }
}
