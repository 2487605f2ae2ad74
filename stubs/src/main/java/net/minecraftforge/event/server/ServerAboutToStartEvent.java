// Stand-in for Forge's ServerAboutToStartEvent: a server lifecycle event.
package net.minecraftforge.event.server;

/** Posted on the game bus with its server. */
public class ServerAboutToStartEvent extends ServerLifecycleEvent {
    public ServerAboutToStartEvent(net.minecraft.server.MinecraftServer server) {
        super(server);
    }
}
