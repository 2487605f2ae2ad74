// Stand-in for Catnip's SuperByteBuffer: only the members this mod calls.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.Direction;

/**
 * A model's vertices with a pending rotation and light; drawing does nothing here and clears the
 * pending transform.
 */
public class SuperByteBuffer {
    private float angle;
    private Direction.Axis axis;
    private int light;

    /** Rotates by radians about the axis through the block's centre. */
    public SuperByteBuffer rotateCentered(float radians, Direction.Axis axis) {
        this.angle += radians;
        this.axis = axis;
        return this;
    }

    public SuperByteBuffer light(int light) {
        this.light = light;
        return this;
    }

    public float angle() { return angle; }

    public Direction.Axis axis() { return axis; }

    /** Draws into the consumer, then resets the transform. */
    public void renderInto(PoseStack pose, VertexConsumer consumer) {
        // Nothing is drawn here; Catnip draws the vertices, then resets the same way.
        angle = 0;
        axis = null;
        light = 0;
    }
}
