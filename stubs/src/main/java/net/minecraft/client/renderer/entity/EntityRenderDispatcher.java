// Stand-in for Minecraft's EntityRenderDispatcher: only the members this mod calls.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

import net.minecraft.world.entity.Entity;

/** Picks and runs entity renderers (nothing is drawn here); knows the camera's orientation. */
public class EntityRenderDispatcher {
    private final Quaternionf cameraOrientation = new Quaternionf();

    public EntityRenderDispatcher() {
    }

    /** cameraOrientation: a copy, so callers cannot change it. */
    public Quaternionf m_253208_() {
        return new Quaternionf(cameraOrientation);
    }

    /** getPackedLightCoords: no light is tracked here, so 0. */
    public <E extends Entity> int m_114394_(E entity, float partial) {
        // Always 0; Minecraft packs block and sky light.
        return 0;
    }
}
