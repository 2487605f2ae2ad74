// Stand-in for TaCZ's EntityKineticBullet: only the members this mod calls.
package com.tacz.guns.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** TaCZ's bullet entity. */
public class EntityKineticBullet extends Projectile {
    public EntityKineticBullet(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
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
