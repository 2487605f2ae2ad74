// Stand-in for Minecraft's FlyingPathNavigation: only the members this mod calls.
package net.minecraft.world.entity.ai.navigation;

/** Navigation for flying mobs, with its door and floating switches. */
public class FlyingPathNavigation extends PathNavigation {
    private boolean canOpenDoors, canPassDoors, canFloat;

    public FlyingPathNavigation(net.minecraft.world.entity.Mob mob, net.minecraft.world.level.Level level) {
        super(mob, level);
    }

    public void m_26440_(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }

    public void m_26443_(boolean canPassDoors) { this.canPassDoors = canPassDoors; }

    public void m_7008_(boolean canFloat) { this.canFloat = canFloat; }
}
