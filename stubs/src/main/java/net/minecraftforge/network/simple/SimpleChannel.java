// Stand-in for Forge's SimpleChannel: a message channel whose server and client live in one process.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Keeps its registered messages by class. Sending encodes the message to a FriendlyByteBuf,
 * decodes it and runs its handler with a {@link NetworkEvent.Context}: a client-to-server message
 * with the sender from {@link #clientSender}, a server-to-client message once per receiving player
 * that {@link #clientReceiver} accepts.
 */
public class SimpleChannel {
    /** The server player of the attached client (the sender of sendToServer); set by a host program. */
    public static Supplier<ServerPlayer> clientSender = () -> null;
    /** Which receiving players' messages are handled by the attached client; set by a host program. */
    public static Predicate<ServerPlayer> clientReceiver = p -> true;

    /** One delivered message, kept for a host program to read. */
    public record Sent(NetworkDirection direction, ServerPlayer player, Object message) {
    }

    private static final int KEEP = 1000;

    private final net.minecraft.resources.ResourceLocation name;
    private final Map<Class<?>, Entry<?>> messages = new LinkedHashMap<>();
    private final List<Sent> sent = new ArrayList<>();

    private static final class Entry<M> {
        final int index;
        final BiConsumer<M, FriendlyByteBuf> encoder;
        final Function<FriendlyByteBuf, M> decoder;
        final BiConsumer<M, Supplier<NetworkEvent.Context>> handler;
        final Optional<NetworkDirection> direction;

        Entry(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
            this.index = index;
            this.encoder = encoder;
            this.decoder = decoder;
            this.handler = handler;
            this.direction = direction;
        }
    }

    public SimpleChannel(net.minecraft.resources.ResourceLocation name) {
        this.name = name;
    }

    public net.minecraft.resources.ResourceLocation getName() {
        return name;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }

    public synchronized <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
            Optional<NetworkDirection> networkDirection) {
        for (Entry<?> e : messages.values()) {
            if (e.index == index) throw new IllegalArgumentException("Message index " + index + " used twice on " + name);
        }
        // The direction is stored but never checked, whereas Forge drops a message that arrives
        // going the other way.
        messages.put(messageType, new Entry<>(index, encoder, decoder, messageConsumer, networkDirection));
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) {
        return new MessageBuilder<>(this, type, id, Optional.empty());
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, Optional.of(direction));
    }

    /** From the attached client to the server. */
    public <M> void sendToServer(M message) {
        deliver(message, NetworkDirection.PLAY_TO_SERVER, clientSender.get());
    }

    /** From the server to the target's players. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer p : target.players()) {
            if (clientReceiver.test(p)) deliver(message, NetworkDirection.PLAY_TO_CLIENT, p);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer player) {
        Entry<M> entry;
        synchronized (this) {
            entry = (Entry<M>) messages.get(message.getClass());
        }
        if (entry == null) {
            throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on " + name);
        }
        // Encoding and decoding happen at once, and the handler runs on the sending thread before
        // the send returns, whereas Forge decodes and handles the message on the receiver's
        // network thread.
        FriendlyByteBuf buf = new FriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
        entry.encoder.accept(message, buf);
        M decoded = entry.decoder.apply(buf);
        synchronized (this) {
            sent.add(new Sent(direction, player, decoded));
            if (sent.size() > KEEP) sent.remove(0);
        }
        NetworkEvent.Context ctx = new NetworkEvent.Context(direction, direction.isServerbound() ? player : null);
        entry.handler.accept(decoded, () -> ctx);
    }

    /** The last delivered messages (at most 1000), oldest first. */
    public synchronized List<Sent> getSent() {
        return new ArrayList<>(sent);
    }

    public synchronized void clearSent() {
        sent.clear();
    }

    /** Builds one message registration; add() registers it. */
    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final Optional<NetworkDirection> direction;
        private BiConsumer<M, FriendlyByteBuf> encoder = (m, b) -> { };
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer = (m, c) -> { };

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, Optional<NetworkDirection> direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** A handler run as given (it enqueues its own work). */
        public MessageBuilder<M> consumerNetworkThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = handler;
            return this;
        }

        /** A handler run as enqueued work; the message is marked handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (m, ctx) -> {
                ctx.get().enqueueWork(() -> handler.accept(m, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            if (decoder == null) throw new IllegalStateException("Message " + type.getName() + " has no decoder");
            channel.registerMessage(id, type, encoder, decoder, consumer, direction);
        }
    }
}
