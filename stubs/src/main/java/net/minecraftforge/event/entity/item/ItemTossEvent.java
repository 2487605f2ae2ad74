// Stand-in for Forge's ItemTossEvent: a player throws an item out.
package net.minecraftforge.event.entity.item;

import net.minecraftforge.eventbus.api.Cancelable;

/** Cancelling keeps the item from being thrown. */
@Cancelable
public class ItemTossEvent extends ItemEvent {
    private final net.minecraft.world.entity.player.Player player;

    public ItemTossEvent(net.minecraft.world.entity.item.ItemEntity entityItem, net.minecraft.world.entity.player.Player player) {
        super(entityItem);
        this.player = player;
    }

    public net.minecraft.world.entity.player.Player getPlayer() {
        return player;
    }
}
