// Stand-in for Forge's EntityStruckByLightningEvent: lightning hits an entity.
package net.minecraftforge.event.entity;

import net.minecraftforge.eventbus.api.Cancelable;

/** Cancelling spares the entity (the bolt itself is not carried: this mod never reads it). */
@Cancelable
public class EntityStruckByLightningEvent extends EntityEvent {
    public EntityStruckByLightningEvent(net.minecraft.world.entity.Entity entity) {
        super(entity);
    }
}
