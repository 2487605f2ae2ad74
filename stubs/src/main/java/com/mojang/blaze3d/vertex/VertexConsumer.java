// Stand-in for Minecraft's VertexConsumer: only the members this mod calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Receives vertices; the abstract methods are the ones a consumer must supply. */
public interface VertexConsumer {
    VertexConsumer m_5483_(double x, double y, double z);

    VertexConsumer m_6122_(int r, int g, int b, int a);

    VertexConsumer m_7421_(float u, float v);

    VertexConsumer m_7122_(int u, int v);

    VertexConsumer m_7120_(int u, int v);

    VertexConsumer m_5601_(float x, float y, float z);

    void m_5752_();

    void m_7404_(int r, int g, int b, int a);

    void m_141991_();

    /** Colour from floats 0..1. */
    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return m_6122_((int) (r * 255f), (int) (g * 255f), (int) (b * 255f), (int) (a * 255f));
    }

    /** Packed light. */
    default VertexConsumer m_85969_(int packed) {
        return m_7120_(packed & 0xFFFF, packed >> 16 & 0xFFFF);
    }

    /** Packed overlay. */
    default VertexConsumer m_86008_(int packed) {
        return m_7122_(packed & 0xFFFF, packed >> 16 & 0xFFFF);
    }

    /** A position transformed by the matrix. */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector4f v = matrix.transform(new Vector4f(x, y, z, 1f));
        return m_5483_(v.x(), v.y(), v.z());
    }

    /** A normal transformed by the matrix. */
    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        Vector3f v = matrix.transform(new Vector3f(x, y, z));
        return m_5601_(v.x(), v.y(), v.z());
    }

    /** putBulkData: a baked quad's vertices (a quad carries none here). */
    default void m_85995_(PoseStack.Pose pose, net.minecraft.client.renderer.block.model.BakedQuad quad,
                          float[] shade, float r, float g, float b, int[] lights, int overlay, boolean readAlpha) {
    }
}
