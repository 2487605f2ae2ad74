// Stand-in for Minecraft's LookControl: only the members this mod calls.
package net.minecraft.world.entity.ai.control;

/** Where a mob wants to look. */
public class LookControl {
    protected final net.minecraft.world.entity.Mob mob;
    protected double wantedX, wantedY, wantedZ;

    public LookControl(net.minecraft.world.entity.Mob mob) {
        this.mob = mob;
    }

    /**
     * Turn limits are ignored here, unlike Minecraft.
     */
    public void m_24960_(net.minecraft.world.entity.Entity entity, float maxYaw, float maxPitch) {
        net.minecraft.world.phys.Vec3 eye = entity.m_146892_();
        m_24946_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
    }

    public void m_24946_(double x, double y, double z) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
    }
}
