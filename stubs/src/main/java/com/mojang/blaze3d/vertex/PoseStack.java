// Stand-in for Minecraft's PoseStack: only the members this mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of model matrices with their normal matrices; computes for real with JOML. */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** Pushes a copy of the top entry. */
    public void m_85836_() {
        Pose top = stack.getLast();
        stack.addLast(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    /** Pops the top entry. */
    public void m_85849_() {
        stack.removeLast();
    }

    /** The top entry. */
    public Pose m_85850_() {
        return stack.getLast();
    }

    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    public void m_252880_(float x, float y, float z) {
        stack.getLast().pose.translate(x, y, z);
    }

    public void m_85841_(float x, float y, float z) {
        Pose top = stack.getLast();
        top.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) top.normal.scale(-1);
            return;
        }
        float ix = 1f / x, iy = 1f / y, iz = 1f / z;
        float k = (float) Math.cbrt(ix * iy * iz);
        top.normal.scale(k * ix, k * iy, k * iz);
    }

    public void m_252781_(Quaternionf rotation) {
        Pose top = stack.getLast();
        top.pose.rotate(rotation);
        top.normal.rotate(rotation);
    }

    /** Multiplies the top matrix by the given one. */
    public void m_252931_(Matrix4f matrix) {
        stack.getLast().pose.mul(matrix);
    }

    /** One entry: the model matrix and its normal matrix. */
    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() {
            return pose;
        }

        public Matrix3f m_252943_() {
            return normal;
        }
    }
}
