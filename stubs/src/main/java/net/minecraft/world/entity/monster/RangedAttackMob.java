// Stand-in for Minecraft's RangedAttackMob: only the members this mod calls.
package net.minecraft.world.entity.monster;

/** A mob that attacks from range. */
public interface RangedAttackMob {
    void m_6504_(net.minecraft.world.entity.LivingEntity target, float power);
}
