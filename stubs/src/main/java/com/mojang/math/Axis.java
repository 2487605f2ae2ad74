// Stand-in for Minecraft's Axis: only the members this mod calls.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A rotation axis: gives quaternions turning about it. */
@FunctionalInterface
public interface Axis {
    /** Positive X axis. */
    Axis f_252529_ = a -> new Quaternionf().rotationAxis(a, new Vector3f(1, 0, 0));
    /** Positive Y axis. */
    Axis f_252436_ = a -> new Quaternionf().rotationAxis(a, new Vector3f(0, 1, 0));
    /** Positive Z axis. */
    Axis f_252403_ = a -> new Quaternionf().rotationAxis(a, new Vector3f(0, 0, 1));

    /** Rotation by the given radians. */
    Quaternionf m_252961_(float radians);

    /** Rotation by the given degrees. */
    default Quaternionf m_252977_(float degrees) {
        return m_252961_((float) Math.toRadians(degrees));
    }
}
