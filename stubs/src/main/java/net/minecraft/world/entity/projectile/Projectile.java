// Stand-in for Minecraft's Projectile: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/** A thrown or shot entity with an owner; shooting sets its motion. */
public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    public Entity m_19749_() { return owner; }

    public void m_5602_(Entity owner) { this.owner = owner; }

    /** Sets the motion toward (x, y, z) at {@code velocity}, spread by {@code inaccuracy}. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).m_82541_();
        double spread = 0.0172275 * inaccuracy;
        // This uses a Gaussian spread, where Minecraft uses a triangle distribution of this width.
        dir = dir.m_82520_(f_19796_.m_188583_() * spread, f_19796_.m_188583_() * spread, f_19796_.m_188583_() * spread)
                .m_82490_(velocity);
        m_20256_(dir);
        double flat = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        m_146922_((float) Math.toDegrees(Math.atan2(dir.f_82479_, dir.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(dir.f_82480_, flat)));
    }

    /** What happens on a hit. */
    protected void m_6532_(net.minecraft.world.phys.HitResult result) { }
}
