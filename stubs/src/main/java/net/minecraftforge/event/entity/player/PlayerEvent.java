// Stand-in for Forge's PlayerEvent: events about one player, and the ones nested in it this mod uses.
package net.minecraftforge.event.entity.player;

import net.minecraftforge.event.entity.living.LivingEvent;

/** Carries its player. */
public class PlayerEvent extends LivingEvent {
    private final net.minecraft.world.entity.player.Player player;

    public PlayerEvent(net.minecraft.world.entity.player.Player player) {
        super(player);
        this.player = player;
    }

    @Override
    public net.minecraft.world.entity.player.Player getEntity() {
        return player;
    }

    /** A player joined the server. */
    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(net.minecraft.world.entity.player.Player player) {
            super(player);
        }
    }

    /** A player left the server. */
    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(net.minecraft.world.entity.player.Player player) {
            super(player);
        }
    }

    /** A player respawned (after death, or after the end credits). */
    public static class PlayerRespawnEvent extends PlayerEvent {
        private final boolean endConquered;

        public PlayerRespawnEvent(net.minecraft.world.entity.player.Player player, boolean endConquered) {
            super(player);
            this.endConquered = endConquered;
        }

        public boolean isEndConquered() {
            return endConquered;
        }
    }

    /** A player moved to another dimension. */
    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        private final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> fromDim;
        private final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> toDim;

        public PlayerChangedDimensionEvent(net.minecraft.world.entity.player.Player player,
                net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> fromDim,
                net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> toDim) {
            super(player);
            this.fromDim = fromDim;
            this.toDim = toDim;
        }

        public net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> getFrom() {
            return fromDim;
        }

        public net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> getTo() {
            return toDim;
        }
    }

    /** A new player entity is made from the old one (respawn or return from the End). */
    public static class Clone extends PlayerEvent {
        private final net.minecraft.world.entity.player.Player original;
        private final boolean wasDeath;

        public Clone(net.minecraft.world.entity.player.Player newPlayer, net.minecraft.world.entity.player.Player oldPlayer, boolean wasDeath) {
            super(newPlayer);
            this.original = oldPlayer;
            this.wasDeath = wasDeath;
        }

        public net.minecraft.world.entity.player.Player getOriginal() {
            return original;
        }

        public boolean isWasDeath() {
            return wasDeath;
        }
    }
}
