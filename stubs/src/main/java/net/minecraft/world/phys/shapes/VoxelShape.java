// Stand-in for Minecraft's VoxelShape: only the members this mod calls; a union of boxes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** A shape made of boxes (block-local coordinates). */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** isEmpty. */
    public boolean m_83281_() { return boxes.isEmpty(); }

    /** isEmpty, mapped name. */
    public boolean isEmpty() { return m_83281_(); }

    /** bounds: the box around all parts; fails for an empty shape. */
    public AABB m_83215_() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB out = boxes.get(0);
        for (AABB b : boxes) out = out.m_82367_(b);
        return out;
    }

    /** max along an axis (negative infinity for an empty shape). */
    public double m_83297_(Direction.Axis axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) max = Math.max(max, axis == Direction.Axis.X ? b.maxX : axis == Direction.Axis.Y ? b.maxY : b.maxZ);
        return max;
    }

    /** move. */
    public VoxelShape m_83216_(double dx, double dy, double dz) {
        List<AABB> moved = new ArrayList<>();
        for (AABB b : boxes) moved.add(b.m_82386_(dx, dy, dz));
        return new VoxelShape(moved);
    }

    /** toAabbs. */
    public List<AABB> m_83299_() { return boxes; }

    /** Whether a point lies in one of the boxes. */
    boolean contains(double x, double y, double z) {
        for (AABB b : boxes) if (b.m_82393_(x, y, z)) return true;
        return false;
    }

    @Override
    public String toString() { return "VoxelShape" + boxes; }
}
