// Stand-in for Forge's AttackEntityEvent: a player attacks an entity.
package net.minecraftforge.event.entity.player;

import net.minecraftforge.eventbus.api.Cancelable;

/** Cancelling stops the attack. */
@Cancelable
public class AttackEntityEvent extends PlayerEvent {
    private final net.minecraft.world.entity.Entity target;

    public AttackEntityEvent(net.minecraft.world.entity.player.Player player, net.minecraft.world.entity.Entity target) {
        super(player);
        this.target = target;
    }

    public net.minecraft.world.entity.Entity getTarget() {
        return target;
    }
}
