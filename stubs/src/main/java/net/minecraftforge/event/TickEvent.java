// Stand-in for Forge's TickEvent: the tick events this mod subscribes to, with their public fields.
package net.minecraftforge.event;

import java.util.function.BooleanSupplier;
import net.minecraftforge.eventbus.api.Event;

/** Posted at the START and the END of each tick. */
public class TickEvent extends Event {
    public enum Type {
        LEVEL, PLAYER, CLIENT, SERVER, RENDER
    }

    public enum Phase {
        START, END
    }

    public final Type type;
    public final net.minecraftforge.fml.LogicalSide side;
    public final Phase phase;

    public TickEvent(Type type, net.minecraftforge.fml.LogicalSide side, Phase phase) {
        this.type = type;
        this.side = side;
        this.phase = phase;
    }

    /** The server's tick. */
    public static class ServerTickEvent extends TickEvent {
        private final BooleanSupplier haveTime;
        private final net.minecraft.server.MinecraftServer server;

        public ServerTickEvent(Phase phase, BooleanSupplier haveTime, net.minecraft.server.MinecraftServer server) {
            super(Type.SERVER, net.minecraftforge.fml.LogicalSide.SERVER, phase);
            this.haveTime = haveTime;
            this.server = server;
        }

        public net.minecraft.server.MinecraftServer getServer() {
            return server;
        }

        public boolean haveTime() {
            return haveTime.getAsBoolean();
        }
    }

    /** The client's tick. */
    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(Type.CLIENT, net.minecraftforge.fml.LogicalSide.CLIENT, phase);
        }
    }

    /** One level's tick. */
    public static class LevelTickEvent extends TickEvent {
        public final net.minecraft.world.level.Level level;
        private final BooleanSupplier haveTime;

        public LevelTickEvent(net.minecraftforge.fml.LogicalSide side, Phase phase, net.minecraft.world.level.Level level,
                BooleanSupplier haveTime) {
            super(Type.LEVEL, side, phase);
            this.level = level;
            this.haveTime = haveTime;
        }

        public boolean haveTime() {
            return haveTime.getAsBoolean();
        }
    }

    /** One player's tick. */
    public static class PlayerTickEvent extends TickEvent {
        public final net.minecraft.world.entity.player.Player player;

        /** The side is the player's level's side. */
        public PlayerTickEvent(Phase phase, net.minecraft.world.entity.player.Player player) {
            super(Type.PLAYER, player.m_9236_() != null && player.m_9236_().f_46443_
                    ? net.minecraftforge.fml.LogicalSide.CLIENT : net.minecraftforge.fml.LogicalSide.SERVER, phase);
            this.player = player;
        }
    }
}
