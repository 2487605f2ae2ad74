// Stand-in for Forge's EntityMountEvent: an entity mounts or dismounts another.
package net.minecraftforge.event.entity;

import net.minecraftforge.eventbus.api.Cancelable;

/** Cancelling stops the (dis)mount. */
@Cancelable
public class EntityMountEvent extends EntityEvent {
    private final net.minecraft.world.entity.Entity entityMounting;
    private final net.minecraft.world.entity.Entity entityBeingMounted;
    private final net.minecraft.world.level.Level level;
    private final boolean isMounting;

    public EntityMountEvent(net.minecraft.world.entity.Entity entityMounting, net.minecraft.world.entity.Entity entityBeingMounted,
            net.minecraft.world.level.Level level, boolean isMounting) {
        super(entityMounting);
        this.entityMounting = entityMounting;
        this.entityBeingMounted = entityBeingMounted;
        this.level = level;
        this.isMounting = isMounting;
    }

    public boolean isMounting() {
        return isMounting;
    }

    public boolean isDismounting() {
        return !isMounting;
    }

    public net.minecraft.world.entity.Entity getEntityMounting() {
        return entityMounting;
    }

    public net.minecraft.world.entity.Entity getEntityBeingMounted() {
        return entityBeingMounted;
    }

    public net.minecraft.world.level.Level getLevel() {
        return level;
    }
}
