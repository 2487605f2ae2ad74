// Stand-in for Forge's ServerStartingEvent: a server lifecycle event.
package net.minecraftforge.event.server;

/** Posted on the game bus with its server. */
public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(net.minecraft.server.MinecraftServer server) {
        super(server);
    }
}
