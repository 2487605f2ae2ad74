// Stand-in for Minecraft's AbstractVillager: only the members this mod calls.
package net.minecraft.world.entity.npc;

/** A villager or wandering trader. */
public abstract class AbstractVillager extends net.minecraft.world.entity.PathfinderMob {
    /**
     * Extends PathfinderMob here; Minecraft's AbstractVillager is an AgeableMob.
     */
    protected AbstractVillager(net.minecraft.world.entity.EntityType<? extends AbstractVillager> type,
                               net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
