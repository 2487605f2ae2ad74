// Stand-in for Forge's ServerStartedEvent: a server lifecycle event.
package net.minecraftforge.event.server;

/** Posted on the game bus with its server. */
public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(net.minecraft.server.MinecraftServer server) {
        super(server);
    }
}
