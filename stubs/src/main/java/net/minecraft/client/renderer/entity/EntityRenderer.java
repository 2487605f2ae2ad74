// Stand-in for Minecraft's EntityRenderer: only the members this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws one kind of entity (nothing is drawn here). */
public abstract class EntityRenderer<T extends Entity> {
    /** entityRenderDispatcher. */
    protected final EntityRenderDispatcher f_114476_;
    /** shadowRadius. */
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.m_174022_();
    }

    /** render. */
    public void m_7392_(T entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
    }

    /** getTextureLocation. */
    public abstract ResourceLocation m_5478_(T entity);

    /** getBlockLightLevel: no light is tracked here, so 0. */
    protected int m_6086_(T entity, BlockPos pos) {
        // Always 0; Minecraft reads the block light at pos.
        return 0;
    }
}
