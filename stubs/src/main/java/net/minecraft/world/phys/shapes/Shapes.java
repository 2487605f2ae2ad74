// Stand-in for Minecraft's Shapes: only the members this mod calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import net.minecraft.world.phys.AABB;

/** Makes and combines shapes. */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());

    private Shapes() {}

    /** empty. */
    public static VoxelShape m_83040_() { return EMPTY; }

    /** box (a degenerate box gives the empty shape). */
    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Min above max gives the empty shape here; Minecraft's box throws
        // IllegalArgumentException for that.
        if (x1 >= x2 || y1 >= y2 || z1 >= z2) return EMPTY;
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }

    /** or: the union. */
    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) {
        List<AABB> all = new ArrayList<>(a.m_83299_());
        all.addAll(b.m_83299_());
        return new VoxelShape(all);
    }

    /** joinIsNotEmpty: whether combining the shapes by the operation leaves any volume. */
    public static boolean m_83157_(VoxelShape a, VoxelShape b, BooleanOp op) {
        TreeSet<Double> xs = new TreeSet<>(), ys = new TreeSet<>(), zs = new TreeSet<>();
        for (VoxelShape s : List.of(a, b))
            for (AABB box : s.m_83299_()) {
                xs.add(box.minX); xs.add(box.maxX);
                ys.add(box.minY); ys.add(box.maxY);
                zs.add(box.minZ); zs.add(box.maxZ);
            }
        Double[] x = xs.toArray(new Double[0]), y = ys.toArray(new Double[0]), z = zs.toArray(new Double[0]);
        for (int i = 0; i + 1 < x.length; i++)
            for (int j = 0; j + 1 < y.length; j++)
                for (int k = 0; k + 1 < z.length; k++) {
                    double cx = (x[i] + x[i + 1]) / 2, cy = (y[j] + y[j + 1]) / 2, cz = (z[k] + z[k + 1]) / 2;
                    if (op.m_82701_(a.contains(cx, cy, cz), b.contains(cx, cy, cz))) return true;
                }
        return false;
    }
}
