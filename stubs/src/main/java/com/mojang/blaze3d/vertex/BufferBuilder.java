// Stand-in for Minecraft's BufferBuilder: only the members this mod calls.
package com.mojang.blaze3d.vertex;

/** A vertex buffer; vertices given to it are dropped (nothing is drawn). */
public class BufferBuilder implements VertexConsumer {
    public BufferBuilder(int capacity) {
    }

    @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    @Override public void m_5752_() {}
    @Override public void m_7404_(int r, int g, int b, int a) {}
    @Override public void m_141991_() {}
}
