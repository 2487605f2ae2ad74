// Stand-in for Forge's EntityEvent: an event about one entity.
package net.minecraftforge.event.entity;

import net.minecraftforge.eventbus.api.Event;

/** Carries its entity. */
public class EntityEvent extends Event {
    private final net.minecraft.world.entity.Entity entity;

    public EntityEvent(net.minecraft.world.entity.Entity entity) {
        this.entity = entity;
    }

    public net.minecraft.world.entity.Entity getEntity() {
        return entity;
    }

    /** Posted when an entity's size is computed; the new size can be changed. */
    public static class Size extends EntityEvent {
        private final net.minecraft.world.entity.Pose pose;
        private final net.minecraft.world.entity.EntityDimensions oldSize;
        private net.minecraft.world.entity.EntityDimensions newSize;
        private final float oldEyeHeight;
        private float newEyeHeight;

        public Size(net.minecraft.world.entity.Entity entity, net.minecraft.world.entity.Pose pose,
                net.minecraft.world.entity.EntityDimensions oldSize, net.minecraft.world.entity.EntityDimensions newSize,
                float oldEyeHeight, float newEyeHeight) {
            super(entity);
            this.pose = pose;
            this.oldSize = oldSize;
            this.newSize = newSize;
            this.oldEyeHeight = oldEyeHeight;
            this.newEyeHeight = newEyeHeight;
        }

        public net.minecraft.world.entity.Pose getPose() {
            return pose;
        }

        public net.minecraft.world.entity.EntityDimensions getOldSize() {
            return oldSize;
        }

        public net.minecraft.world.entity.EntityDimensions getNewSize() {
            return newSize;
        }

        public void setNewSize(net.minecraft.world.entity.EntityDimensions size) {
            newSize = size;
        }

        /**
         * updateEyeHeight is ignored in this stub, so the eye height stays as it was. In Forge, a
         * true value also recomputes the new eye height from the entity for this pose and the new
         * size.
         */
        public void setNewSize(net.minecraft.world.entity.EntityDimensions size, boolean updateEyeHeight) {
            newSize = size;
        }

        public float getOldEyeHeight() {
            return oldEyeHeight;
        }

        public float getNewEyeHeight() {
            return newEyeHeight;
        }

        public void setNewEyeHeight(float eyeHeight) {
            newEyeHeight = eyeHeight;
        }
    }
}
