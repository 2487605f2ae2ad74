// Stand-in for Forge's MobSpawnEvent: a mob is about to spawn.
package net.minecraftforge.event.entity.living;

import net.minecraftforge.eventbus.api.Cancelable;

/** Carries the mob, the level and the spot. */
public class MobSpawnEvent extends LivingEvent {
    private final net.minecraft.world.level.ServerLevelAccessor level;
    private final double x;
    private final double y;
    private final double z;

    public MobSpawnEvent(net.minecraft.world.entity.Mob mob, net.minecraft.world.level.ServerLevelAccessor level, double x, double y, double z) {
        super(mob);
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public net.minecraft.world.entity.Mob getEntity() {
        return (net.minecraft.world.entity.Mob) super.getEntity();
    }

    public net.minecraft.world.level.ServerLevelAccessor getLevel() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** The mob's spawn is being finished; cancelling stops finishing (see setSpawnCancelled to stop the spawn). */
    @Cancelable
    public static class FinalizeSpawn extends MobSpawnEvent {
        /**
         * Only the spawn type is kept in this stub; Forge's FinalizeSpawn also carries the
         * difficulty, spawn data, spawn tag and spawner.
         */
        private final net.minecraft.world.entity.MobSpawnType spawnType;
        private boolean spawnCancelled;

        public FinalizeSpawn(net.minecraft.world.entity.Mob mob, net.minecraft.world.level.ServerLevelAccessor level, double x, double y,
                double z, net.minecraft.world.entity.MobSpawnType spawnType) {
            super(mob, level, x, y, z);
            this.spawnType = spawnType;
        }

        public net.minecraft.world.entity.MobSpawnType getSpawnType() {
            return spawnType;
        }

        public void setSpawnCancelled(boolean cancel) {
            spawnCancelled = cancel;
        }

        public boolean isSpawnCancelled() {
            return spawnCancelled;
        }
    }
}
