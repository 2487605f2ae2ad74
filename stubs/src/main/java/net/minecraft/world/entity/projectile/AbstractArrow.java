// Stand-in for Minecraft's AbstractArrow: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

/**
 * An arrow: it flies by its motion and stops at the first block or living entity (not its owner)
 * on its way. The impact is posted as Forge's ProjectileImpactEvent; then an entity hit is hurt by
 * the arrow's speed times two (unless the event said no damage) and a block hit leaves it stuck.
 */
public abstract class AbstractArrow extends Projectile {
    /** Stuck in a block. */
    private boolean stuck;

    protected AbstractArrow(net.minecraft.world.entity.EntityType<? extends AbstractArrow> type,
                            net.minecraft.world.level.Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (stuck || m_213877_()) return;
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, new AABB(from, to).m_82400_(1.0),
                e -> e != m_19749_() && e.m_6084_())) {
            java.util.Optional<Vec3> at = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (at.isPresent() && from.m_82557_(at.get()) < from.m_82557_(to)) {
                to = at.get();
                hit = new EntityHitResult(e, to);
            }
        }
        if (hit.m_6662_() == HitResult.Type.MISS || m_9236_().f_46443_) {
            m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
            m_20256_(m_20184_().m_82490_(0.99).m_82520_(0.0, -0.05, 0.0));
            return;
        }
        ProjectileImpactEvent impact = new ProjectileImpactEvent(this, hit);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(impact);
        if (m_213877_()) return;
        if (hit instanceof EntityHitResult on) {
            if (impact.getImpactResult() != ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE) {
                // Unlike Minecraft, there is no base-damage setting or critical bonus here, and
                // the arrow is discarded even if the hurt fails instead of bouncing back.
                on.m_82443_().m_6469_(m_269291_().m_269104_(this, m_19749_()), (float) Math.ceil(m_20184_().m_82553_() * 2.0));
            }
            m_146870_();
            return;
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        m_20256_(Vec3.f_82478_);
        stuck = true;
    }
}
