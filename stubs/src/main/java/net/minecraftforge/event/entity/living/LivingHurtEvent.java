// Stand-in for Forge's LivingHurtEvent: only the members this mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraftforge.eventbus.api.Cancelable;

/** A living entity is hurt; the amount can be changed. */
@Cancelable
public class LivingHurtEvent extends LivingEvent {
    private final net.minecraft.world.damagesource.DamageSource source;
    private float amount;

    public LivingHurtEvent(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.damagesource.DamageSource source, float amount) {
        super(entity);
        this.source = source;
        this.amount = amount;
    }

    public net.minecraft.world.damagesource.DamageSource getSource() {
        return source;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
