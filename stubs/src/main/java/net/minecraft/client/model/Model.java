// Stand-in for Minecraft's Model: only the members this mod calls.
package net.minecraft.client.model;

import java.util.function.Function;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** A model drawn into a vertex consumer. */
public abstract class Model {
    /** renderType: the render type a texture is drawn with. */
    protected final Function<ResourceLocation, RenderType> f_103107_;

    public Model(Function<ResourceLocation, RenderType> renderType) {
        this.f_103107_ = renderType;
    }

    /** renderToBuffer. */
    public abstract void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay,
                                 float r, float g, float b, float a);
}
