// Stand-in for Minecraft's WallClimberNavigation: only the members this mod calls.
package net.minecraft.world.entity.ai.navigation;

/** Navigation for mobs that climb walls. */
public class WallClimberNavigation extends GroundPathNavigation {
    /**
     * Adds no climbing here, unlike Minecraft's.
     */
    public WallClimberNavigation(net.minecraft.world.entity.Mob mob, net.minecraft.world.level.Level level) {
        super(mob, level);
    }
}
