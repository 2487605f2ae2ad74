// Stand-in for Minecraft's AbstractArrow: only the members this mod calls.
package net.minecraft.world.entity.projectile;

/** An arrow; it flies by its motion. */
public abstract class AbstractArrow extends Projectile {
    protected AbstractArrow(net.minecraft.world.entity.EntityType<? extends AbstractArrow> type,
                            net.minecraft.world.level.Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        m_6034_(m_20185_() + m_20184_().f_82479_, m_20186_() + m_20184_().f_82480_, m_20189_() + m_20184_().f_82481_);
        m_20256_(m_20184_().m_82490_(0.99).m_82520_(0.0, -0.05, 0.0));
    }
}
