// Stand-in for Minecraft's ThrowableItemProjectile: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown item. Each tick it flies by its motion, slowed and pulled down by its gravity; when its
 * path meets a block or an entity other than its owner it hits.
 */
public abstract class ThrowableItemProjectile extends Projectile {
    private ItemStack item = ItemStack.f_41583_;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    /** Thrown by {@code owner}, from just below its eyes. */
    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity owner,
                                      net.minecraft.world.level.Level level) {
        this(type, level);
        m_6034_(owner.m_20185_(), owner.m_146892_().f_82480_ - 0.1, owner.m_20189_());
        m_5602_(owner);
    }

    /** The item shown when none was set. */
    protected abstract net.minecraft.world.item.Item m_7881_();

    public void m_37446_(ItemStack stack) { this.item = stack.m_41777_(); }

    /** getItem: the stack set, or one of the default item. */
    protected ItemStack m_7846_() { return item.m_41619_() ? new ItemStack(m_7881_()) : item; }

    protected float m_7139_() { return 0.03f; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        net.minecraft.world.level.Level level = m_9236_();
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        if (level != null && !level.f_46443_) {
            net.minecraft.world.phys.BlockHitResult block = level.m_45547_(new net.minecraft.world.level.ClipContext(from, to,
                    net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this));
            if (block.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS) to = block.m_82450_();
            net.minecraft.world.phys.EntityHitResult hit = ProjectileUtil.m_37304_(level, this, from, to,
                    new net.minecraft.world.phys.AABB(from, to).m_82400_(1.0),
                    e -> e != m_19749_() && e.m_6087_() && !e.m_5833_());
            // No ProjectileImpactEvent is posted before the hit, unlike Forge's throwables and
            // this stub's arrows.
            if (hit != null) {
                m_6532_(hit);
            } else if (block.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS) {
                m_6532_(block);
            }
            if (m_213877_()) return;
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        // Drag is always 0.99 here, where Minecraft uses 0.8 in water.
        m_20256_(m_20184_().m_82490_(0.99).m_82520_(0.0, -m_7139_(), 0.0));
    }
}
