// Stand-in for Minecraft's Skeleton: only the members this mod calls.
package net.minecraft.world.entity.monster;

/** A skeleton. */
public class Skeleton extends AbstractSkeleton {
    public Skeleton(net.minecraft.world.entity.EntityType<? extends Skeleton> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
