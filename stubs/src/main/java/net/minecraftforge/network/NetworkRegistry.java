// Stand-in for Forge's NetworkRegistry: makes named message channels.
package net.minecraftforge.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraftforge.network.simple.SimpleChannel;

/** Keeps the channels made, by name; versions are not checked (one process). */
public class NetworkRegistry {
    public static final String ACCEPTVANILLA = "ALLOWVANILLA";
    public static final String ABSENT = "ABSENT";
    private static final Map<net.minecraft.resources.ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    public static synchronized SimpleChannel newSimpleChannel(net.minecraft.resources.ResourceLocation name,
            Supplier<String> networkProtocolVersion, Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        SimpleChannel channel = new SimpleChannel(name);
        // A second channel made under a name already used replaces the first in this stub, unlike
        // Forge, which throws an IllegalArgumentException for a channel name that is already
        // registered.
        CHANNELS.put(name, channel);
        return channel;
    }

    /** The channel made under the name, or null. */
    public static synchronized SimpleChannel getChannel(net.minecraft.resources.ResourceLocation name) {
        return CHANNELS.get(name);
    }

    /** Builds a channel by name and versions. */
    public static class ChannelBuilder {
        private final net.minecraft.resources.ResourceLocation name;
        private Supplier<String> version = () -> "1";
        private Predicate<String> client = v -> true;
        private Predicate<String> server = v -> true;

        private ChannelBuilder(net.minecraft.resources.ResourceLocation name) {
            this.name = name;
        }

        public static ChannelBuilder named(net.minecraft.resources.ResourceLocation name) {
            return new ChannelBuilder(name);
        }

        public ChannelBuilder networkProtocolVersion(Supplier<String> version) {
            this.version = version;
            return this;
        }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted) {
            this.client = accepted;
            return this;
        }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted) {
            this.server = accepted;
            return this;
        }

        public SimpleChannel simpleChannel() {
            return newSimpleChannel(name, version, client, server);
        }
    }
}
