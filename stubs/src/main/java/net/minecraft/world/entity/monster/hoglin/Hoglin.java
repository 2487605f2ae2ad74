// Stand-in for Minecraft's Hoglin: only the members this mod calls.
package net.minecraft.world.entity.monster.hoglin;

/** A hoglin. */
public class Hoglin extends net.minecraft.world.entity.PathfinderMob implements net.minecraft.world.entity.monster.Enemy {
    /**
     * Extends PathfinderMob here; Minecraft's Hoglin is an Animal.
     */
    public Hoglin(net.minecraft.world.entity.EntityType<? extends Hoglin> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
