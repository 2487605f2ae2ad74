// Stand-in for Minecraft's CubeListBuilder: only the members this mod calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

/** Collects the boxes of one model part, each with its texture offset. */
public final class CubeListBuilder {
    private final List<CubeDefinition> cubes = new ArrayList<>();
    private int texU;
    private int texV;

    private CubeListBuilder() {}

    /** create. */
    public static CubeListBuilder m_171558_() {
        return new CubeListBuilder();
    }

    /** texOffs: the texture offset of the boxes added next. */
    public CubeListBuilder m_171514_(int u, int v) {
        this.texU = u;
        this.texV = v;
        return this;
    }

    /** addBox with a deformation. */
    public CubeListBuilder m_171488_(float x, float y, float z, float w, float h, float d, CubeDeformation grow) {
        cubes.add(new CubeDefinition(texU, texV, x, y, z, w, h, d, grow));
        return this;
    }

    /** getCubes. */
    public List<CubeDefinition> m_171557_() {
        return List.copyOf(cubes);
    }

    /** One box: texture offset, origin, size and deformation. */
    public record CubeDefinition(int u, int v, float x, float y, float z, float w, float h, float d,
                                 CubeDeformation grow) {
        /** The box as baked, its bounds pushed out by the deformation. */
        public net.minecraft.client.model.geom.ModelPart.Cube bake() {
            // Unlike Minecraft, the texture size plays no part in baking here; only the bounds are
            // kept.
            return new net.minecraft.client.model.geom.ModelPart.Cube(u, v,
                    x - grow.growX, y - grow.growY, z - grow.growZ,
                    x + w + grow.growX, y + h + grow.growY, z + d + grow.growZ);
        }
    }
}
