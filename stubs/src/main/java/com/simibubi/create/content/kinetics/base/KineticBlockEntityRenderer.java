// Stand-in for Create's KineticBlockEntityRenderer: only the members this mod calls.
package com.simibubi.create.content.kinetics.base;

import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Helpers for drawing rotating parts. */
public class KineticBlockEntityRenderer {
    /**
     * The part's current angle in radians about the axis: the block's speed (rpm) over the level's
     * game time (20 ticks a second), 0 without a level.
     */
    public static float getAngleForBe(KineticBlockEntity be, BlockPos pos, Direction.Axis axis) {
        if (be.m_58904_() == null) return 0;
        // Uses game time only, with no partial ticks and no per-position offset, unlike Create's
        // render-time angle.
        double degrees = (be.m_58904_().m_46467_() * be.getSpeed() * 360.0 / 1200.0) % 360.0;
        return (float) Math.toRadians(degrees);
    }

    /** Turns the buffer to the angle about the axis and gives it the light. */
    public static SuperByteBuffer kineticRotationTransform(SuperByteBuffer buffer, KineticBlockEntity be,
            Direction.Axis axis, float angle, int light) {
        return buffer.rotateCentered(angle, axis).light(light);
    }
}
