// Stand-in for Forge's LivingAttackEvent: only the members this mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraftforge.eventbus.api.Cancelable;

/** A living entity is attacked; cancelling stops the attack. */
@Cancelable
public class LivingAttackEvent extends LivingEvent {
    private final net.minecraft.world.damagesource.DamageSource source;
    private float amount;

    public LivingAttackEvent(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.damagesource.DamageSource source, float amount) {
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

    /**
     * Forge's LivingAttackEvent has no such setter.
     */
    public void setAmount(float amount) {
        this.amount = amount;
    }
}
