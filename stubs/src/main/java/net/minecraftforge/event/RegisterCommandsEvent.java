// Stand-in for Forge's RegisterCommandsEvent: commands are registered on the server's dispatcher.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

/** Carries the server's command dispatcher. */
public class RegisterCommandsEvent extends Event {
    /**
     * Forge's also carries command selection and build context.
     */
    private final com.mojang.brigadier.CommandDispatcher<net.minecraft.commands.CommandSourceStack> dispatcher;

    public RegisterCommandsEvent(com.mojang.brigadier.CommandDispatcher<net.minecraft.commands.CommandSourceStack> dispatcher) {
        this.dispatcher = dispatcher;
    }

    public com.mojang.brigadier.CommandDispatcher<net.minecraft.commands.CommandSourceStack> getDispatcher() {
        return dispatcher;
    }
}
