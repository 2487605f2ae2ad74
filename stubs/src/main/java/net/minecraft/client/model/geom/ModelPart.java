// Stand-in for Minecraft's ModelPart: only the members this mod calls.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** A baked model part: boxes, pose, visibility and named children. Rendering draws nothing. */
public final class ModelPart {
    /** x, y, z: the pivot. */
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    /** xRot, yRot, zRot in radians. */
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    /** visible: the part and its children are drawn. */
    public boolean f_104207_ = true;
    /** skipDraw: the part's own boxes are skipped, its children still drawn. */
    public boolean f_233556_;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    /** hasChild. */
    public boolean m_233562_(String name) {
        return children.containsKey(name);
    }

    /** getChild: an unknown name is an error. */
    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** loadPose: sets the pivot and rotation. */
    public void m_171322_(PartPose pose) {
        this.f_104200_ = pose.f_171405_;
        this.f_104201_ = pose.f_171406_;
        this.f_104202_ = pose.f_171407_;
        this.f_104203_ = pose.f_171408_;
        this.f_104204_ = pose.f_171409_;
        this.f_104205_ = pose.f_171410_;
    }

    /** copyFrom: takes the other part's pivot and rotation. */
    public void m_104315_(ModelPart other) {
        this.f_104200_ = other.f_104200_;
        this.f_104201_ = other.f_104201_;
        this.f_104202_ = other.f_104202_;
        this.f_104203_ = other.f_104203_;
        this.f_104204_ = other.f_104204_;
        this.f_104205_ = other.f_104205_;
    }

    /** translateAndRotate: moves the pose to the part's pivot (in sixteenths) and applies its rotation. */
    public void m_104299_(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16f, f_104201_ / 16f, f_104202_ / 16f);
        if (f_104203_ != 0 || f_104204_ != 0 || f_104205_ != 0) {
            pose.m_252781_(new org.joml.Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
    }

    /** render: draws nothing. */
    public void m_104306_(PoseStack pose, VertexConsumer buffer, int light, int overlay) {
        m_104301_(pose, buffer, light, overlay, 1f, 1f, 1f, 1f);
    }

    /** render with a colour: draws nothing. */
    public void m_104301_(PoseStack pose, VertexConsumer buffer, int light, int overlay,
                          float r, float g, float b, float a) {
    }

    /** A baked box: texture offset and bounds. */
    public static final class Cube {
        public final int u;
        public final int v;
        public final float f_104335_;
        public final float f_104336_;
        public final float f_104337_;
        public final float f_104338_;
        public final float f_104339_;
        public final float f_104340_;

        public Cube(int u, int v, float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.u = u;
            this.v = v;
            this.f_104335_ = minX;
            this.f_104336_ = minY;
            this.f_104337_ = minZ;
            this.f_104338_ = maxX;
            this.f_104339_ = maxY;
            this.f_104340_ = maxZ;
        }
    }
}
