// Stand-in for Forge's ServerStoppingEvent: a server lifecycle event.
package net.minecraftforge.event.server;

/** Posted on the game bus with its server. */
public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(net.minecraft.server.MinecraftServer server) {
        super(server);
    }
}
