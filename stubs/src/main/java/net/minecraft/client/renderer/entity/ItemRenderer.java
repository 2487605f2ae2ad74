// Stand-in for Minecraft's ItemRenderer: only the members this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Draws items (nothing is drawn here). */
public class ItemRenderer {
    public ItemRenderer() {
    }

    /** render: one stack with the given model. */
    public void m_115143_(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
                          MultiBufferSource buffers, int light, int overlay, BakedModel model) {
    }

    /** renderStatic: a stack held by an entity. */
    public void m_269491_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                          PoseStack pose, MultiBufferSource buffers, Level level, int light, int overlay, int seed) {
    }
}
