// Stand-in for TaCZ's EntityUtil: only the members this mod calls (and its mixin target).
package com.tacz.guns.util;

import com.tacz.guns.config.util.HeadShotAABBConfigRead;
import com.tacz.guns.entity.EntityKineticBullet;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** Bullet hit tests. */
public final class EntityUtil {
    private EntityUtil() {}

    /**
     * Where the path from {@code startVec} to {@code endVec} enters the entity's bounding box, or
     * null when it misses. A hit inside the entity type's configured head box (relative to the
     * entity's feet) is a headshot; without a head box, a hit within 0.25 of the eye height is.
     */
    public static EntityKineticBullet.EntityResult getHitResult(Projectile bulletEntity, Entity entity, Vec3 startVec, Vec3 endVec) {
        Optional<Vec3> hit = entity.m_20191_().m_82371_(startVec, endVec);
        if (hit.isEmpty()) return null;
        Vec3 pos = hit.get();
        Vec3 rel = pos.m_82546_(entity.m_20182_());
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        AABB head = key == null ? null : HeadShotAABBConfigRead.getAABB(key);
        boolean headshot = head != null ? head.m_82390_(rel)
                : Math.abs(rel.f_82480_ - entity.m_20192_()) < 0.25;
        return new EntityKineticBullet.EntityResult(entity, pos, headshot);
    }
}
