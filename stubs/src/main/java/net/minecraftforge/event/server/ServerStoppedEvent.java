// Stand-in for Forge's ServerStoppedEvent: a server lifecycle event.
package net.minecraftforge.event.server;

/** Posted on the game bus with its server. */
public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(net.minecraft.server.MinecraftServer server) {
        super(server);
    }
}
