// Stand-in for Forge's ServerLifecycleHooks: the running server.
package net.minecraftforge.server;

/** The current server is plain and settable; null when none runs. */
public class ServerLifecycleHooks {
    private static volatile net.minecraft.server.MinecraftServer currentServer;

    public static net.minecraft.server.MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Plain setter for a host program. */
    public static void setCurrentServer(net.minecraft.server.MinecraftServer server) {
        currentServer = server;
    }
}
