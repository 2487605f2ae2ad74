// Stand-in for Minecraft's AbstractSkeleton: only the members this mod calls.
package net.minecraft.world.entity.monster;

/** A bow-using skeleton. */
public abstract class AbstractSkeleton extends Monster implements RangedAttackMob {
    protected AbstractSkeleton(net.minecraft.world.entity.EntityType<? extends AbstractSkeleton> type,
                               net.minecraft.world.level.Level level) {
        super(type, level);
    }

    /** Shoots an arrow at the target. */
    @Override
    public void m_6504_(net.minecraft.world.entity.LivingEntity target, float power) {
        net.minecraft.world.entity.projectile.AbstractArrow arrow = net.minecraft.world.entity.projectile.ProjectileUtil
                .m_37300_(this, m_21205_(), power);
        double dx = target.m_20185_() - m_20185_();
        double dy = target.m_20227_(1.0 / 3.0) - arrow.m_20186_();
        double dz = target.m_20189_() - m_20189_();
        // Spread is fixed at 14 here; Minecraft's subtracts 4 per difficulty level.
        arrow.m_6686_(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.2, dz, 1.6f, 14.0f);
        m_9236_().m_7967_(arrow);
    }

    /** Its eyes are 1.74 above its feet, as the game's skeletons have them. */
    @Override
    protected float m_6431_(net.minecraft.world.entity.Pose pose, net.minecraft.world.entity.EntityDimensions size) { return 1.74f; }

    /** Undead. */
    @Override
    public net.minecraft.world.entity.MobType m_6336_() { return net.minecraft.world.entity.MobType.f_21641_; }
}
