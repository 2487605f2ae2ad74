// Stand-in for Forge's MovementInputUpdateEvent: the local player's movement input was read.
package net.minecraftforge.client.event;

import net.minecraftforge.event.entity.player.PlayerEvent;

/** Carries the input, which subscribers may change. */
public class MovementInputUpdateEvent extends PlayerEvent {
    private final net.minecraft.client.player.Input input;

    public MovementInputUpdateEvent(net.minecraft.world.entity.player.Player player, net.minecraft.client.player.Input input) {
        super(player);
        this.input = input;
    }

    public net.minecraft.client.player.Input getInput() {
        return input;
    }
}
