// Stand-in for Minecraft's RenderLayer: only the members this mod calls.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.Entity;

/** An extra pass drawn over an entity's model. */
public abstract class RenderLayer<T extends Entity, M extends EntityModel<T>> {
    private final RenderLayerParent<T, M> renderer;

    public RenderLayer(RenderLayerParent<T, M> renderer) {
        this.renderer = renderer;
    }

    /** getParentModel. */
    public M m_117386_() {
        return renderer.m_7200_();
    }

    /** render. */
    public abstract void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing,
                                 float limbSwingAmount, float partial, float age, float headYaw, float headPitch);
}
