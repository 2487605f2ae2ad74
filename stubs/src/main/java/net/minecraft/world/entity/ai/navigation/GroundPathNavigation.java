// Stand-in for Minecraft's GroundPathNavigation: only the members this mod calls.
package net.minecraft.world.entity.ai.navigation;

/** Navigation for walking mobs. */
public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(net.minecraft.world.entity.Mob mob, net.minecraft.world.level.Level level) {
        super(mob, level);
    }
}
