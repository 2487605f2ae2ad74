// Stand-in for Minecraft's MultiBufferSource: only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out a vertex consumer per render type. */
public interface MultiBufferSource {
    /** getBuffer. */
    VertexConsumer m_6299_(RenderType type);

    /** immediate: a source drawing through one builder. */
    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource(builder);
    }

    /** A source whose batches are ended (drawn, which does nothing here) on request. */
    class BufferSource implements MultiBufferSource {
        protected final BufferBuilder f_109904_;

        protected BufferSource(BufferBuilder builder) {
            this.f_109904_ = builder;
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Unlike Minecraft, changing type here ends no earlier batch.
            return f_109904_;
        }

        /** endBatch: all types. */
        public void m_109911_() {
        }

        /** endBatch: one type. */
        public void m_109912_(RenderType type) {
        }
    }
}
