// Stand-in for Minecraft's AABB: only the members this mod calls; arithmetic computes.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;

/** An axis-aligned box. */
public class AABB {
    /** minX, minY, minZ, maxX, maxY, maxZ. */
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;
    /** The same bounds under their mapped names. */
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = this.minX = Math.min(x1, x2);
        this.f_82289_ = this.minY = Math.min(y1, y2);
        this.f_82290_ = this.minZ = Math.min(z1, z2);
        this.f_82291_ = this.maxX = Math.max(x1, x2);
        this.f_82292_ = this.maxY = Math.max(y1, y2);
        this.f_82293_ = this.maxZ = Math.max(z1, z2);
    }

    /** The box of one block. */
    public AABB(BlockPos pos) {
        this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1,
                pos.m_123343_() + 1);
    }

    /** The box spanned by two corners. */
    public AABB(Vec3 a, Vec3 b) {
        this(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    /** inflate. */
    public AABB m_82400_(double d) { return m_82377_(d, d, d); }
    /** inflate, mapped name. */
    public AABB inflate(double d) { return m_82400_(d); }
    /** inflate per axis. */
    public AABB m_82377_(double dx, double dy, double dz) {
        return new AABB(minX - dx, minY - dy, minZ - dz, maxX + dx, maxY + dy, maxZ + dz);
    }
    /** expandTowards: grows on the side the vector points to. */
    public AABB m_82363_(double dx, double dy, double dz) {
        return new AABB(dx < 0 ? minX + dx : minX, dy < 0 ? minY + dy : minY, dz < 0 ? minZ + dz : minZ,
                dx > 0 ? maxX + dx : maxX, dy > 0 ? maxY + dy : maxY, dz > 0 ? maxZ + dz : maxZ);
    }
    /** expandTowards(Vec3). */
    public AABB m_82369_(Vec3 v) { return m_82363_(v.x, v.y, v.z); }
    /** expandTowards(Vec3), mapped name. */
    public AABB expandTowards(Vec3 v) { return m_82369_(v); }
    /** minmax: the box holding both. */
    public AABB m_82367_(AABB o) {
        return new AABB(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ),
                Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ));
    }
    /** move by a block position. */
    public AABB m_82338_(BlockPos p) { return m_82386_(p.m_123341_(), p.m_123342_(), p.m_123343_()); }
    /** move. */
    public AABB m_82386_(double dx, double dy, double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }
    /** intersects. */
    public boolean m_82381_(AABB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }
    /** contains(Vec3). */
    public boolean m_82390_(Vec3 v) { return m_82393_(v.x, v.y, v.z); }
    /** contains(x, y, z): min inclusive, max exclusive. */
    public boolean m_82393_(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }
    /** getCenter. */
    public Vec3 m_82399_() { return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2); }
    /** distanceToSqr: squared distance from a point to the box (0 inside). */
    public double m_272282_(Vec3 v) {
        double dx = Math.max(Math.max(minX - v.x, v.x - maxX), 0);
        double dy = Math.max(Math.max(minY - v.y, v.y - maxY), 0);
        double dz = Math.max(Math.max(minZ - v.z, v.z - maxZ), 0);
        return dx * dx + dy * dy + dz * dz;
    }

    /** clip: where the segment from a to b enters the box; empty when it misses or starts inside. */
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
        if (from.x > minX && from.x < maxX && from.y > minY && from.y < maxY && from.z > minZ && from.z < maxZ)
            return Optional.empty();
        double t0 = 0.0, t1 = 1.0;
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] lo = {minX, minY, minZ};
        double[] hi = {maxX, maxY, maxZ};
        for (int i = 0; i < 3; i++) {
            if (Math.abs(delta[i]) < 1.0E-12) {
                if (start[i] < lo[i] || start[i] > hi[i]) return Optional.empty();
                continue;
            }
            double a = (lo[i] - start[i]) / delta[i];
            double b = (hi[i] - start[i]) / delta[i];
            t0 = Math.max(t0, Math.min(a, b));
            t1 = Math.min(t1, Math.max(a, b));
            if (t0 > t1) return Optional.empty();
        }
        return Optional.of(from.m_165921_(to, t0));
    }

    @Override
    public boolean equals(Object o) {
        // Compares with ==, so 0.0 matches -0.0 and NaN never matches; Minecraft compares with
        // Double.compare.
        return o instanceof AABB b && b.minX == minX && b.minY == minY && b.minZ == minZ && b.maxX == maxX
                && b.maxY == maxY && b.maxZ == maxZ;
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ); }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
