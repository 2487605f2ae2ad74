// Stand-in for Minecraft's Zoglin: only the members this mod calls.
package net.minecraft.world.entity.monster;

/** A zoglin. */
public class Zoglin extends Monster {
    public Zoglin(net.minecraft.world.entity.EntityType<? extends Zoglin> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    /** Undead. */
    @Override
    public net.minecraft.world.entity.MobType m_6336_() { return net.minecraft.world.entity.MobType.f_21641_; }
}
