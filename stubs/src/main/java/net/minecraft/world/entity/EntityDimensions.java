// Stand-in for Minecraft's EntityDimensions: only the members this mod calls.
package net.minecraft.world.entity;

/** Width and height of an entity's box. */
public class EntityDimensions {
    /** Width. */
    public final float f_20377_;
    /** Height. */
    public final float f_20378_;

    public EntityDimensions(float width, float height) {
        this.f_20377_ = width;
        this.f_20378_ = height;
    }

    /** Dimensions that scale with the entity. */
    public static EntityDimensions m_20395_(float width, float height) {
        return new EntityDimensions(width, height);
    }

    /** Both sides times {@code factor}. */
    public EntityDimensions m_20388_(float factor) {
        // Always scales here; Minecraft's fixed dimensions return themselves unchanged.
        return new EntityDimensions(f_20377_ * factor, f_20378_ * factor);
    }
}
