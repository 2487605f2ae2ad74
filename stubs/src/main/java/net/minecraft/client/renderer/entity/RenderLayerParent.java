// Stand-in for Minecraft's RenderLayerParent: only the members this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

/** A renderer that carries layers over its model. */
public interface RenderLayerParent<T extends Entity, M extends EntityModel<T>> {
    /** getModel. */
    M m_7200_();
}
