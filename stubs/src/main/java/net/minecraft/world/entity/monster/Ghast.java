// Stand-in for Minecraft's Ghast: only the members this mod calls.
package net.minecraft.world.entity.monster;

/** A ghast. */
public class Ghast extends net.minecraft.world.entity.Mob implements Enemy {
    /**
     * Extends Mob here; Minecraft's Ghast is a FlyingMob.
     */
    public Ghast(net.minecraft.world.entity.EntityType<? extends Ghast> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
