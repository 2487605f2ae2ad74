// Stand-in for Minecraft's ChunkPos: only the members this mod calls.
package net.minecraft.world.level;

/** A chunk column's x and z. */
public class ChunkPos {
    /** x. */
    public final int f_45578_;
    /** z. */
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    /** The chunk holding the block. */
    public ChunkPos(net.minecraft.core.BlockPos pos) {
        this(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** From a packed long. */
    public ChunkPos(long packed) {
        this(m_45592_(packed), m_45602_(packed));
    }

    /** asLong of x and z. */
    public static long m_45589_(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }

    /** asLong of the chunk holding the block. */
    public static long m_151388_(net.minecraft.core.BlockPos pos) { return m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    /** getX of a packed long. */
    public static int m_45592_(long packed) { return (int) (packed & 0xFFFFFFFFL); }

    /** getZ of a packed long. */
    public static int m_45602_(long packed) { return (int) (packed >>> 32 & 0xFFFFFFFFL); }

    /** toLong. */
    public long m_45588_() { return m_45589_(f_45578_, f_45579_); }

    /** getMinBlockX. */
    public int m_45604_() { return f_45578_ << 4; }

    /** getMinBlockZ. */
    public int m_45605_() { return f_45579_ << 4; }

    /** getMiddleBlockX. */
    public int m_151390_() { return (f_45578_ << 4) + 7; }

    /** getMiddleBlockZ. */
    public int m_151393_() { return (f_45579_ << 4) + 7; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_;
    }

    /**
     * The hash differs from Minecraft's, so hashed collections order chunk positions differently.
     */
    @Override
    public int hashCode() { return 31 * f_45578_ + f_45579_; }

    @Override
    public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
