// Stand-in for Minecraft's Vec3i: only the members this mod calls.
package net.minecraft.core;

/** An immutable integer vector. */
public class Vec3i implements Comparable<Vec3i> {
    /** Coordinates; only MutableBlockPos changes them. */
    protected int x;
    protected int y;
    protected int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX. */
    public int m_123341_() { return x; }
    /** getY. */
    public int m_123342_() { return y; }
    /** getZ. */
    public int m_123343_() { return z; }

    /** distSqr: squared distance to another vector. */
    public double m_123331_(Vec3i o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distToCenterSqr: squared distance from the point to this block's centre. */
    public double m_203193_(Position p) {
        double dx = x + 0.5 - p.m_7096_(), dy = y + 0.5 - p.m_7098_(), dz = z + 0.5 - p.m_7094_();
        return dx * dx + dy * dy + dz * dz;
    }

    /** toShortString: "x, y, z". */
    public String m_123344_() { return x + ", " + y + ", " + z; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() { return (y + z * 31) * 31 + x; }

    @Override
    public int compareTo(Vec3i o) {
        if (y != o.y) return Integer.compare(y, o.y);
        if (z != o.z) return Integer.compare(z, o.z);
        return Integer.compare(x, o.x);
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
