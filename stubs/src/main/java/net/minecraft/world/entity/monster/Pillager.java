// Stand-in for Minecraft's Pillager: only the members this mod calls.
package net.minecraft.world.entity.monster;

/** A crossbow raider. */
public class Pillager extends net.minecraft.world.entity.raid.Raider implements RangedAttackMob {
    public Pillager(net.minecraft.world.entity.EntityType<? extends Pillager> type, net.minecraft.world.level.Level level) {
        // Its ranged attack fires nothing here, unlike Minecraft's crossbow shot.
        super(type, level);
    }

    /** Fires at the target; no crossbow bolt is made here. */
    @Override
    public void m_6504_(net.minecraft.world.entity.LivingEntity target, float power) { }
}
