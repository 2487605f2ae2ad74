// Stand-in for Forge's PacketDistributor: who a server-to-client message goes to.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

/** Each distributor turns its argument into the list of receiving players. */
public class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<net.minecraft.server.level.ServerPlayer> PLAYER =
            new PacketDistributor<>(p -> p == null ? List.of() : List.of(p));
    /** Every player on the current server. */
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> allPlayers());
    /** The players in the entity's level (the entity's trackers, plainly). */
    public static final PacketDistributor<net.minecraft.world.entity.Entity> TRACKING_ENTITY =
            new PacketDistributor<>(e -> levelPlayers(e, false));
    /** The players in the entity's level, and the entity itself when it is a player. */
    public static final PacketDistributor<net.minecraft.world.entity.Entity> TRACKING_ENTITY_AND_SELF =
            new PacketDistributor<>(e -> levelPlayers(e, true));

    private final Function<T, List<net.minecraft.server.level.ServerPlayer>> players;

    private PacketDistributor(Function<T, List<net.minecraft.server.level.ServerPlayer>> players) {
        this.players = players;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> players.apply(input.get()));
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> players.apply(null));
    }

    private static List<net.minecraft.server.level.ServerPlayer> allPlayers() {
        net.minecraft.server.MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        return server == null ? List.of() : new ArrayList<>(server.m_6846_().m_11314_());
    }

    private static List<net.minecraft.server.level.ServerPlayer> levelPlayers(net.minecraft.world.entity.Entity entity, boolean self) {
        List<net.minecraft.server.level.ServerPlayer> out = new ArrayList<>();
        if (entity == null) return out;
        // Every player in the level counts here, not only those tracking the entity as in Forge.
        if (entity.m_9236_() instanceof net.minecraft.server.level.ServerLevel level) {
            for (net.minecraft.world.entity.player.Player p : level.m_6907_()) {
                if (p instanceof net.minecraft.server.level.ServerPlayer sp && (sp != entity || self)) out.add(sp);
            }
        }
        if (self && entity instanceof net.minecraft.server.level.ServerPlayer sp && !out.contains(sp)) out.add(sp);
        return out;
    }

    /** The receivers of one send. */
    public static class PacketTarget {
        private final Supplier<List<net.minecraft.server.level.ServerPlayer>> players;

        PacketTarget(Supplier<List<net.minecraft.server.level.ServerPlayer>> players) {
            this.players = players;
        }

        /** The players the message goes to. */
        public List<net.minecraft.server.level.ServerPlayer> players() {
            return players.get();
        }
    }
}
