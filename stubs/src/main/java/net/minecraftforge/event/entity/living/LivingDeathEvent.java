// Stand-in for Forge's LivingDeathEvent: a living entity dies.
package net.minecraftforge.event.entity.living;

import net.minecraftforge.eventbus.api.Cancelable;

/** Cancelling keeps the entity alive. */
@Cancelable
public class LivingDeathEvent extends LivingEvent {
    private final net.minecraft.world.damagesource.DamageSource source;

    public LivingDeathEvent(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.damagesource.DamageSource source) {
        super(entity);
        this.source = source;
    }

    public net.minecraft.world.damagesource.DamageSource getSource() {
        return source;
    }
}
