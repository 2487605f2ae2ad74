// Stand-in for TaCZ's EntityKineticBullet: the members this mod calls, and the plain flight of a shot bullet.
package com.tacz.guns.entity;

import com.tacz.guns.util.EntityUtil;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * TaCZ's bullet entity, registered as {@code tacz:bullet}. It flies straight, {@link #SPEED} blocks a
 * tick, and hurts the first entity other than its shooter that {@link EntityUtil#getHitResult} finds on
 * its path by the bullet damage, times the gun's headshot multiplier when the hit is a headshot, clearing the
 * target's invulnerable ticks first; a block stops it, and it is gone after {@link #LIFE} ticks.
 */
public class EntityKineticBullet extends Projectile {
    public static final EntityType<EntityKineticBullet> TYPE = Registry.m_122965_(BuiltInRegistries.f_256780_,
            new ResourceLocation("tacz", "bullet"), new EntityType<>(EntityKineticBullet::new, MobCategory.MISC,
                    EntityDimensions.m_20395_(0.0625f, 0.0625f), "tacz:bullet"));
    /**
     * Every bullet here flies straight at this fixed speed, with no gravity or drag. This stub
     * differs from TaCZ, whose bullets take their speed, gravity and friction from the gun's
     * bullet data.
     */
    static final double SPEED = 5.0;
    static final int LIFE = 40;

    private float damage;
    private float headShotMultiplier = 1;

    public EntityKineticBullet(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /** A bullet fired by {@code shooter} from its eyes at the given pitch and yaw (degrees). */
    public EntityKineticBullet(Level level, LivingEntity shooter, float pitch, float yaw, float damage, float headShotMultiplier) {
        this(TYPE, level);
        this.damage = damage;
        this.headShotMultiplier = headShotMultiplier;
        m_5602_(shooter);
        Vec3 eye = shooter.m_146892_();
        m_6034_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
        double p = Math.toRadians(pitch), y = Math.toRadians(yaw);
        m_6686_(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p), (float) SPEED, 0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Level level = m_9236_();
        if (level == null || level.f_46443_) return;
        if (f_19797_ > LIFE) { m_146870_(); return; }
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        BlockHitResult block = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.m_6662_() != HitResult.Type.MISS) to = block.m_82450_();
        EntityResult best = null;
        for (Entity e : level.m_6443_(LivingEntity.class, new AABB(from, to).m_82400_(1.0),
                x -> x != m_19749_() && x.m_6087_() && !x.m_5833_())) {
            EntityResult r = EntityUtil.getHitResult(this, e, from, to);
            if (r != null && (best == null || r.getHitPos().m_82557_(from) < best.getHitPos().m_82557_(from))) best = r;
        }
        if (best != null) {
            // Each bullet's hit lands whole: the target's invulnerable ticks are cleared first.
            best.getEntity().f_19802_ = 0;
            best.getEntity().m_6469_(level.m_269111_().m_269104_(this, m_19749_()),
                    best.isHeadshot() ? damage * headShotMultiplier : damage);
            m_146870_();
            return;
        }
        if (block.m_6662_() != HitResult.Type.MISS) { m_146870_(); return; }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
    }

    /** A bullet's hit on an entity: the entity, the hit position and whether it was a headshot. */
    public static class EntityResult {
        private final Entity entity;
        private final Vec3 hitVec;
        private final boolean headshot;

        public EntityResult(Entity entity, Vec3 hitVec, boolean headshot) {
            this.entity = entity;
            this.hitVec = hitVec;
            this.headshot = headshot;
        }

        public Entity getEntity() { return entity; }

        public Vec3 getHitPos() { return hitVec; }

        public boolean isHeadshot() { return headshot; }
    }
}
