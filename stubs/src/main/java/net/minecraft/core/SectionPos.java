// Stand-in for Minecraft's SectionPos: only the members this mod calls.
package net.minecraft.core;

/** A 16x16x16 section's coordinates, with the game's long packing (x 22 bits, z 22 bits, y 20 bits). */
public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** blockToSectionCoord. */
    public static int m_123171_(int block) { return block >> 4; }

    /** of(section x, y, z). */
    public static SectionPos m_123173_(int x, int y, int z) { return new SectionPos(x, y, z); }

    /** of(BlockPos): the section holding the block. */
    public static SectionPos m_123199_(BlockPos pos) {
        return new SectionPos(m_123171_(pos.m_123341_()), m_123171_(pos.m_123342_()), m_123171_(pos.m_123343_()));
    }

    /** asLong(x, y, z). */
    public static long m_123209_(int x, int y, int z) {
        return (x & 0x3FFFFFL) << 42 | (y & 0xFFFFFL) | (z & 0x3FFFFFL) << 20;
    }

    /** x of a packed section. */
    public static int m_123213_(long packed) { return (int) (packed >> 42); }
    /** y of a packed section. */
    public static int m_123225_(long packed) { return (int) (packed << 44 >> 44); }
    /** z of a packed section. */
    public static int m_123230_(long packed) { return (int) (packed << 22 >> 42); }

    /** x. */
    public int m_123170_() { return m_123341_(); }
    /** y. */
    public int m_123206_() { return m_123342_(); }
    /** z. */
    public int m_123222_() { return m_123343_(); }
    /** asLong. */
    public long m_123252_() { return m_123209_(m_123170_(), m_123206_(), m_123222_()); }
    /** center: the block in the middle of the section. */
    public BlockPos m_123249_() {
        return new BlockPos((m_123170_() << 4) + 8, (m_123206_() << 4) + 8, (m_123222_() << 4) + 8);
    }
}
