// Stand-in for Minecraft's PathfinderMob: only the members this mod calls.
package net.minecraft.world.entity;

/** A mob that walks by path finding. */
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
