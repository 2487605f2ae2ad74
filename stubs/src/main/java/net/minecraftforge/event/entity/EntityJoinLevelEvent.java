// Stand-in for Forge's EntityJoinLevelEvent: an entity is added to a level.
package net.minecraftforge.event.entity;

import net.minecraftforge.eventbus.api.Cancelable;

/** Cancelling keeps the entity out of the level. */
@Cancelable
public class EntityJoinLevelEvent extends EntityEvent {
    private final net.minecraft.world.level.Level level;
    private final boolean loadedFromDisk;

    public EntityJoinLevelEvent(net.minecraft.world.entity.Entity entity, net.minecraft.world.level.Level level) {
        this(entity, level, false);
    }

    public EntityJoinLevelEvent(net.minecraft.world.entity.Entity entity, net.minecraft.world.level.Level level, boolean loadedFromDisk) {
        super(entity);
        this.level = level;
        this.loadedFromDisk = loadedFromDisk;
    }

    public net.minecraft.world.level.Level getLevel() {
        return level;
    }

    public boolean loadedFromDisk() {
        return loadedFromDisk;
    }
}
