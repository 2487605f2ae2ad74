// Stand-in for Minecraft's BlockPos: only the members this mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

/** A block position; arithmetic returns new positions. */
public class BlockPos extends Vec3i {
    /** ZERO. */
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    private static final int BITS_XZ = 26;
    private static final int BITS_Y = 12;
    private static final long MASK_XZ = (1L << BITS_XZ) - 1;
    private static final long MASK_Y = (1L << BITS_Y) - 1;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i v) {
        this(v.m_123341_(), v.m_123342_(), v.m_123343_());
    }

    // ── packing ──
    /** Packs: x in the top 26 bits, z in the next 26, y in the low 12. */
    private static long pack(int x, int y, int z) {
        return (x & MASK_XZ) << (BITS_XZ + BITS_Y) | (z & MASK_XZ) << BITS_Y | (y & MASK_Y);
    }
    /** x of a packed position. */
    private static int unpackX(long packed) { return (int) (packed >> (BITS_XZ + BITS_Y)); }
    /** y of a packed position. */
    private static int unpackY(long packed) { return (int) (packed << (64 - BITS_Y) >> (64 - BITS_Y)); }
    /** z of a packed position. */
    private static int unpackZ(long packed) { return (int) (packed << BITS_XZ >> (BITS_XZ + BITS_Y)); }
    /** of: unpacks. */
    public static BlockPos m_122022_(long packed) {
        return new BlockPos(unpackX(packed), unpackY(packed), unpackZ(packed));
    }
    /** asLong. */
    public long m_121878_() { return pack(m_123341_(), m_123342_(), m_123343_()); }

    // ── making ──
    /** containing: the block holding the point. */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
    /** containing(Position). */
    public static BlockPos m_274446_(Position p) { return m_274561_(p.m_7096_(), p.m_7098_(), p.m_7094_()); }
    /** containing, mapped name. */
    public static BlockPos containing(double x, double y, double z) { return m_274561_(x, y, z); }

    /** betweenClosed: every position in the box spanned by two corners (fresh objects). */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        return m_121976_(Math.min(a.m_123341_(), b.m_123341_()), Math.min(a.m_123342_(), b.m_123342_()),
                Math.min(a.m_123343_(), b.m_123343_()), Math.max(a.m_123341_(), b.m_123341_()),
                Math.max(a.m_123342_(), b.m_123342_()), Math.max(a.m_123343_(), b.m_123343_()));
    }
    /** betweenClosed, mapped name. */
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) { return m_121940_(a, b); }
    /** betweenClosed over min/max coordinates (fresh objects; x fastest, z slowest). */
    public static Iterable<BlockPos> m_121976_(int x1, int y1, int z1, int x2, int y2, int z2) {
        // Builds every position up front as a new object, while the game lazily yields one reused
        // mutable position.
        List<BlockPos> out = new ArrayList<>();
        for (int z = z1; z <= z2; z++)
            for (int y = y1; y <= y2; y++)
                for (int x = x1; x <= x2; x++) out.add(new BlockPos(x, y, z));
        return out;
    }
    /** betweenClosed over min/max coordinates, mapped name. */
    public static Iterable<BlockPos> betweenClosed(int x1, int y1, int z1, int x2, int y2, int z2) {
        return m_121976_(x1, y1, z1, x2, y2, z2);
    }

    // ── neighbours ──
    /** offset. */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this
                : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }
    /** offset, mapped name. */
    public BlockPos offset(int dx, int dy, int dz) { return m_7918_(dx, dy, dz); }
    /** offset(Vec3i). */
    public BlockPos m_121955_(Vec3i v) { return m_7918_(v.m_123341_(), v.m_123342_(), v.m_123343_()); }
    /** subtract(Vec3i). */
    public BlockPos m_121996_(Vec3i v) { return m_7918_(-v.m_123341_(), -v.m_123342_(), -v.m_123343_()); }
    /** above. */
    public BlockPos m_7494_() { return m_7918_(0, 1, 0); }
    /** above(n), mapped name. */
    public BlockPos above(int n) { return m_6630_(n); }
    /** below, mapped name. */
    public BlockPos below() { return m_7495_(); }
    /** immutable, mapped name. */
    public BlockPos immutable() { return m_7949_(); }
    /** asLong, mapped name. */
    public long asLong() { return m_121878_(); }
    /** above(n). */
    public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); }
    /** below. */
    public BlockPos m_7495_() { return m_7918_(0, -1, 0); }
    /** below(n). */
    public BlockPos m_6625_(int n) { return m_7918_(0, -n, 0); }
    /** relative(Direction). */
    public BlockPos m_121945_(Direction d) { return m_5484_(d, 1); }
    /** relative(Direction, n). */
    public BlockPos m_5484_(Direction d, int n) {
        return m_7918_(d.m_122429_() * n, d.m_122430_() * n, d.m_122431_() * n);
    }
    /** immutable. */
    public BlockPos m_7949_() { return this; }
    /** getCenter: the middle of the block. */
    public net.minecraft.world.phys.Vec3 m_252807_() { return net.minecraft.world.phys.Vec3.m_82512_(this); }

    /** A position that can be changed in place. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos(double x, double y, double z) {
            this((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        }

        /** set. */
        public MutableBlockPos m_122178_(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public BlockPos m_7918_(int dx, int dy, int dz) {
            return new BlockPos(x + dx, y + dy, z + dz);
        }

        @Override
        public BlockPos m_7949_() { return new BlockPos(x, y, z); }
    }
}
