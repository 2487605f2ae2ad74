// Stand-in for Forge's LivingKnockBackEvent: a living entity is knocked back.
package net.minecraftforge.event.entity.living;

import net.minecraftforge.eventbus.api.Cancelable;

/** Strength and direction can be changed; cancelling stops the knockback. */
@Cancelable
public class LivingKnockBackEvent extends LivingEvent {
    private float strength;
    private double ratioX;
    private double ratioZ;
    private final float originalStrength;
    private final double originalRatioX;
    private final double originalRatioZ;

    public LivingKnockBackEvent(net.minecraft.world.entity.LivingEntity target, float strength, double ratioX, double ratioZ) {
        super(target);
        this.strength = this.originalStrength = strength;
        this.ratioX = this.originalRatioX = ratioX;
        this.ratioZ = this.originalRatioZ = ratioZ;
    }

    public float getStrength() {
        return strength;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public double getRatioX() {
        return ratioX;
    }

    public void setRatioX(double ratioX) {
        this.ratioX = ratioX;
    }

    public double getRatioZ() {
        return ratioZ;
    }

    public void setRatioZ(double ratioZ) {
        this.ratioZ = ratioZ;
    }

    public float getOriginalStrength() {
        return originalStrength;
    }

    public double getOriginalRatioX() {
        return originalRatioX;
    }

    public double getOriginalRatioZ() {
        return originalRatioZ;
    }
}
