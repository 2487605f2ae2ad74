// Stand-in for Minecraft's RenderType: only the members this mod calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

/** A kind of geometry batch, known by name (and texture where it has one); drawing does nothing. */
public class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, setup, clear);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    /**
     * Each built-in type here shares one vertex format, quad mode and a 256 buffer size, unlike
     * Minecraft, where these differ by type; lines, for one, draws in line mode.
     */
    private static RenderType named(String name) {
        return new RenderType(name, DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, false,
                () -> {}, () -> {});
    }

    private static RenderType textured(String name, ResourceLocation texture) {
        return named(name + "[" + texture + "]");
    }

    /** create: a render type from composite state. */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // The composite state is dropped, and setup and clear do nothing, unlike Minecraft, where
        // the created type sets up and clears its state's shards around each draw.
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
    }

    /** solid. */
    public static RenderType m_110451_() { return named("solid"); }

    /** cutoutMipped. */
    public static RenderType m_110457_() { return named("cutout_mipped"); }

    /** cutout. */
    public static RenderType m_110463_() { return named("cutout"); }

    /** translucent. */
    public static RenderType m_110466_() { return named("translucent"); }

    /** translucent moving block. */
    public static RenderType m_110475_() { return named("translucent_moving_block"); }

    /** lightning. */
    public static RenderType m_110502_() { return named("lightning"); }

    /** lines. */
    public static RenderType m_110504_() { return named("lines"); }

    /** debug quads. */
    public static RenderType m_269166_() { return named("debug_quads"); }

    /** armorCutoutNoCull. */
    public static RenderType m_110431_(ResourceLocation texture) { return textured("armor_cutout_no_cull", texture); }

    /** entityCutoutNoCull. */
    public static RenderType m_110452_(ResourceLocation texture) { return textured("entity_cutout_no_cull", texture); }

    /** entityTranslucent. */
    public static RenderType m_110458_(ResourceLocation texture) { return textured("entity_translucent", texture); }

    /** eyes. */
    public static RenderType m_110488_(ResourceLocation texture) { return textured("eyes", texture); }

    /** The state a render type is made from. */
    public static final class CompositeState {
        private final List<RenderStateShard> shards;
        private final boolean outline;

        private CompositeState(List<RenderStateShard> shards, boolean outline) {
            this.shards = shards;
            this.outline = outline;
        }

        /** builder. */
        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        /** Collects the shards of a composite state. */
        public static final class CompositeStateBuilder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private CompositeStateBuilder() {}

            /** setShaderState. */
            public CompositeStateBuilder m_173292_(ShaderStateShard shard) { shards.add(shard); return this; }

            /** setTransparencyState. */
            public CompositeStateBuilder m_110685_(TransparencyStateShard shard) { shards.add(shard); return this; }

            /** setWriteMaskState. */
            public CompositeStateBuilder m_110687_(WriteMaskStateShard shard) { shards.add(shard); return this; }

            /** setCullState. */
            public CompositeStateBuilder m_110661_(CullStateShard shard) { shards.add(shard); return this; }

            /** createCompositeState. */
            public CompositeState m_110691_(boolean outline) { return new CompositeState(List.copyOf(shards), outline); }
        }
    }
}
