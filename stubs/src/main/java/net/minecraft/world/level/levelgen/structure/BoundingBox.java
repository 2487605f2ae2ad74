// Stand-in for Minecraft's BoundingBox: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Vec3i;

/** A box of whole blocks, corners included. */
public class BoundingBox {
    private final int minX, minY, minZ, maxX, maxY, maxZ;

    /**
     * Inverted bounds are stored as given in this stub, unlike Minecraft, which logs an error and
     * swaps each min and max.
     */
    public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    /** fromCorners: the box spanning two corners in any order. */
    public static BoundingBox m_162375_(Vec3i a, Vec3i b) {
        return new BoundingBox(Math.min(a.m_123341_(), b.m_123341_()), Math.min(a.m_123342_(), b.m_123342_()),
                Math.min(a.m_123343_(), b.m_123343_()), Math.max(a.m_123341_(), b.m_123341_()),
                Math.max(a.m_123342_(), b.m_123342_()), Math.max(a.m_123343_(), b.m_123343_()));
    }

    /** minX. */
    public int m_162395_() { return minX; }
    /** minY. */
    public int m_162396_() { return minY; }
    /** minZ. */
    public int m_162398_() { return minZ; }
    /** maxX. */
    public int m_162399_() { return maxX; }
    /** maxY. */
    public int m_162400_() { return maxY; }
    /** maxZ. */
    public int m_162401_() { return maxZ; }

    /** getXSpan. */
    public int m_71056_() { return maxX - minX + 1; }
    /** getZSpan. */
    public int m_71058_() { return maxZ - minZ + 1; }

    /** isInside. */
    public boolean m_71051_(Vec3i p) {
        return p.m_123341_() >= minX && p.m_123341_() <= maxX && p.m_123342_() >= minY && p.m_123342_() <= maxY
                && p.m_123343_() >= minZ && p.m_123343_() <= maxZ;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BoundingBox b && b.minX == minX && b.minY == minY && b.minZ == minZ
                && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ); }

    @Override
    public String toString() {
        return "BoundingBox[" + minX + ", " + minY + ", " + minZ + " -> " + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
