// Stand-in for Minecraft's Zombie: only the members this mod calls.
package net.minecraft.world.entity.monster;

/** A zombie, grown or baby. */
public class Zombie extends Monster {
    private boolean baby;

    public Zombie(net.minecraft.world.entity.EntityType<? extends Zombie> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    /**
     * Babies keep eye height 1.74 below; Minecraft's baby zombies have 0.93.
     */
    public void setBaby(boolean baby) { this.baby = baby; }

    @Override
    public boolean m_6162_() { return baby; }

    /** Its eyes are 1.74 above its feet, as the game's zombie has them. */
    @Override
    protected float m_6431_(net.minecraft.world.entity.Pose pose, net.minecraft.world.entity.EntityDimensions size) { return 1.74f; }

    /** Undead. */
    @Override
    public net.minecraft.world.entity.MobType m_6336_() { return net.minecraft.world.entity.MobType.f_21641_; }
}
