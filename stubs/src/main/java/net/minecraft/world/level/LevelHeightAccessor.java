// Stand-in for Minecraft's LevelHeightAccessor: only the members this mod calls.
package net.minecraft.world.level;

/** The vertical extent of a level. */
public interface LevelHeightAccessor {
    /** getMinBuildHeight. */
    int m_141937_();

    /** getHeight: the number of block layers. */
    int m_141928_();

    /** getMaxBuildHeight: one above the top layer. */
    default int m_151558_() { return m_141937_() + m_141928_(); }

    /** isOutsideBuildHeight. */
    default boolean m_151570_(net.minecraft.core.BlockPos pos) {
        return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_();
    }
}
