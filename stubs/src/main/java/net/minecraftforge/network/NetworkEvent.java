// Stand-in for Forge's NetworkEvent: the context a message handler gets.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraftforge.eventbus.api.Event;

/** Network events; only the handler Context is used by this mod. */
public class NetworkEvent extends Event {
    /** One delivery of a message: its direction and, for client-to-server messages, the sending player. */
    public static class Context {
        private final NetworkDirection direction;
        private final net.minecraft.server.level.ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, net.minecraft.server.level.ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The player who sent a client-to-server message; null for a message to a client. */
        public net.minecraft.server.level.ServerPlayer getSender() {
            return sender;
        }

        /** Runs the work at once (server and client share one thread here). */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            runnable.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }
    }
}
