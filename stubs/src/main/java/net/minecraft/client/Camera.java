// Stand-in for Minecraft's Camera: only the members this mod calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/** The view point: position, rotation and whether it is detached from the player. */
public class Camera {
    private Vec3 f_90556_ = Vec3.f_82478_;
    private float f_90557_;
    private float f_90558_;
    /** detached. */
    private boolean f_90560_;

    public Camera() {
    }

    /** setup: places the camera at the entity's eyes, facing its way. */
    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirror, float partialTick) {
        // Unlike Minecraft, partialTick and mirror are ignored, and a detached camera is never
        // moved back from the eyes.
        this.f_90560_ = detached;
        if (entity != null) {
            m_90572_(entity.m_146908_(), entity.m_146909_());
            m_90581_(entity.m_20182_().m_82520_(0, entity.m_20192_(), 0));
        }
    }

    /** setRotation. */
    protected void m_90572_(float yaw, float pitch) {
        this.f_90557_ = yaw;
        this.f_90558_ = pitch;
    }

    /** setPosition. */
    protected void m_90581_(Vec3 pos) {
        this.f_90556_ = pos;
    }

    /** getPosition. */
    public Vec3 m_90583_() {
        return f_90556_;
    }

}
