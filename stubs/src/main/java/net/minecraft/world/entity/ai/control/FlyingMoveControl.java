// Stand-in for Minecraft's FlyingMoveControl: only the members this mod calls.
package net.minecraft.world.entity.ai.control;

/** Move control for flying mobs. */
public class FlyingMoveControl extends MoveControl {
    /**
     * maxTurn and hoversInPlace are ignored here; Minecraft uses both.
     */
    public FlyingMoveControl(net.minecraft.world.entity.Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
    }
}
