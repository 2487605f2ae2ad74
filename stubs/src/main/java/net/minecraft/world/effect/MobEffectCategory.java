// Stand-in for Minecraft's MobEffectCategory: only the members this mod calls.
package net.minecraft.world.effect;

/** Whether an effect helps or harms. */
public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
