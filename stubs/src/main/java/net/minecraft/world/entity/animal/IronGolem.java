// Stand-in for Minecraft's IronGolem: only the members this mod calls.
package net.minecraft.world.entity.animal;

/** A village iron golem. */
public class IronGolem extends net.minecraft.world.entity.PathfinderMob {
    /**
     * Extends PathfinderMob here; Minecraft's IronGolem is an AbstractGolem.
     */
    public IronGolem(net.minecraft.world.entity.EntityType<? extends IronGolem> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
