// Stand-in for Minecraft's AbstractHorse: only the members this mod calls.
package net.minecraft.world.entity.animal.horse;

/** A horse-like mount. */
public abstract class AbstractHorse extends net.minecraft.world.entity.PathfinderMob {
    /**
     * Extends PathfinderMob here; Minecraft's AbstractHorse is an Animal.
     */
    public AbstractHorse(net.minecraft.world.entity.EntityType<? extends AbstractHorse> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
