// Stand-in for Minecraft's ModelBlockRenderer: only the members this mod calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

/** Draws a block model into a consumer (nothing is drawn here). */
public class ModelBlockRenderer {
    public ModelBlockRenderer() {
    }

    /** renderModel (Forge): the model, tinted, with one light and overlay. */
    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model,
                            float r, float g, float b, int light, int overlay,
                            net.minecraftforge.client.model.data.ModelData data, RenderType type) {
    }
}
