// Stand-in for Forge's ItemEvent: an event about one item entity.
package net.minecraftforge.event.entity.item;

import net.minecraftforge.event.entity.EntityEvent;

/** Carries its item entity. */
public class ItemEvent extends EntityEvent {
    private final net.minecraft.world.entity.item.ItemEntity itemEntity;

    public ItemEvent(net.minecraft.world.entity.item.ItemEntity itemEntity) {
        super(itemEntity);
        this.itemEntity = itemEntity;
    }

    @Override
    public net.minecraft.world.entity.item.ItemEntity getEntity() {
        return itemEntity;
    }
}
