// Stand-in for Forge's ServerLifecycleEvent: the base of the server lifecycle events.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/** Carries its server. */
public class ServerLifecycleEvent extends Event {
    protected final net.minecraft.server.MinecraftServer server;

    public ServerLifecycleEvent(net.minecraft.server.MinecraftServer server) {
        this.server = server;
    }

    public net.minecraft.server.MinecraftServer getServer() {
        return server;
    }
}
