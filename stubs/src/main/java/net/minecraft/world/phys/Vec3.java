// Stand-in for Minecraft's Vec3: only the members this mod calls; arithmetic computes.
package net.minecraft.world.phys;

import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;

/** An immutable double vector. */
public class Vec3 implements Position {
    /** ZERO. */
    public static final Vec3 f_82478_ = new Vec3(0.0, 0.0, 0.0);

    /** x, y, z. */
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;
    /** x, y, z (mapped names of the same coordinates). */
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = this.x = x;
        this.f_82480_ = this.y = y;
        this.f_82481_ = this.z = z;
    }

    /** atCenterOf: the middle of a block. */
    public static Vec3 m_82512_(Vec3i v) { return new Vec3(v.m_123341_() + 0.5, v.m_123342_() + 0.5, v.m_123343_() + 0.5); }
    /** atCenterOf, mapped name. */
    public static Vec3 atCenterOf(Vec3i v) { return m_82512_(v); }
    /** atLowerCornerOf. */
    public static Vec3 m_82528_(Vec3i v) { return new Vec3(v.m_123341_(), v.m_123342_(), v.m_123343_()); }
    /** atBottomCenterOf. */
    public static Vec3 m_82539_(Vec3i v) { return new Vec3(v.m_123341_() + 0.5, v.m_123342_(), v.m_123343_() + 0.5); }

    /** directionFromRotation(pitch, yaw in degrees): the unit look vector. */
    public static Vec3 m_82498_(float xRot, float yRot) {
        // Exact double trigonometry; Minecraft uses its float sine table, so results differ in the
        // last digits.
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(yRot);
        double horizontal = Math.cos(pitch);
        return new Vec3(-Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    /** add(Vec3). */
    public Vec3 m_82549_(Vec3 o) { return m_82520_(o.x, o.y, o.z); }
    /** add, mapped name. */
    public Vec3 add(Vec3 o) { return m_82549_(o); }
    /** add(dx, dy, dz), mapped name. */
    public Vec3 add(double dx, double dy, double dz) { return m_82520_(dx, dy, dz); }
    /** add(dx, dy, dz). */
    public Vec3 m_82520_(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    /** subtract(Vec3). */
    public Vec3 m_82546_(Vec3 o) { return m_82520_(-o.x, -o.y, -o.z); }
    /** subtract, mapped name. */
    public Vec3 subtract(Vec3 o) { return m_82546_(o); }
    /** subtract(dx, dy, dz). */
    public Vec3 m_82492_(double dx, double dy, double dz) { return m_82520_(-dx, -dy, -dz); }
    /** scale. */
    public Vec3 m_82490_(double f) { return new Vec3(x * f, y * f, z * f); }
    /** multiply per axis. */
    public Vec3 m_82542_(double fx, double fy, double fz) { return new Vec3(x * fx, y * fy, z * fz); }
    /** normalize (a very short vector gives zero). */
    public Vec3 m_82541_() {
        double len = m_82553_();
        return len < 1.0E-4 ? f_82478_ : new Vec3(x / len, y / len, z / len);
    }
    /** normalize, mapped name. */
    public Vec3 normalize() { return m_82541_(); }
    /** dot. */
    public double m_82526_(Vec3 o) { return x * o.x + y * o.y + z * o.z; }
    /** dot, mapped name. */
    public double dot(Vec3 o) { return m_82526_(o); }
    /** cross. */
    public Vec3 m_82537_(Vec3 o) {
        return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x);
    }
    /** length. */
    public double m_82553_() { return Math.sqrt(m_82556_()); }
    /** lengthSqr. */
    public double m_82556_() { return x * x + y * y + z * z; }
    /** lengthSqr, mapped name. */
    public double lengthSqr() { return m_82556_(); }
    /** horizontalDistance. */
    public double m_165924_() { return Math.sqrt(m_165925_()); }
    /** horizontalDistanceSqr. */
    public double m_165925_() { return x * x + z * z; }
    /** distanceTo. */
    public double m_82554_(Vec3 o) { return Math.sqrt(m_82557_(o)); }
    /** distanceToSqr(Vec3). */
    public double m_82557_(Vec3 o) { return m_82531_(o.x, o.y, o.z); }
    /** distanceToSqr(Vec3), mapped name. */
    public double distanceToSqr(Vec3 o) { return m_82557_(o); }
    /** distanceToSqr(x, y, z). */
    public double m_82531_(double ox, double oy, double oz) {
        double dx = ox - x, dy = oy - y, dz = oz - z;
        return dx * dx + dy * dy + dz * dz;
    }
    /** lerp towards another vector. */
    public Vec3 m_165921_(Vec3 to, double t) {
        return new Vec3(x + (to.x - x) * t, y + (to.y - y) * t, z + (to.z - z) * t);
    }

    @Override
    public double m_7096_() { return x; }

    @Override
    public double m_7098_() { return y; }

    @Override
    public double m_7094_() { return z; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0
                && Double.compare(v.z, z) == 0;
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(x, y, z); }

    @Override
    public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
