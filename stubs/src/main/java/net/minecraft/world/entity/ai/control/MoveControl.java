// Stand-in for Minecraft's MoveControl: only the members this mod calls.
package net.minecraft.world.entity.ai.control;

/** Where a mob wants to move and how fast. */
public class MoveControl {
    protected final net.minecraft.world.entity.Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected double speedModifier;

    public MoveControl(net.minecraft.world.entity.Mob mob) {
        this.mob = mob;
    }

    public void m_6849_(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
    }

    /** Sideways and forward walking input. */
    public void m_24988_(float forward, float strafe) { }
}
