// Stand-in for Minecraft's WorldBorder: only the members this mod calls.
package net.minecraft.world.level.border;

/** A square border around a centre; everything within it counts as inside. */
public class WorldBorder {
    private double centerX, centerZ;
    private double size = 5.9999968E7;

    public WorldBorder() {}

    /** isWithinBounds for a block. */
    public boolean m_61937_(net.minecraft.core.BlockPos pos) {
        double half = size / 2;
        return pos.m_123341_() + 1 > centerX - half && pos.m_123341_() < centerX + half
                && pos.m_123343_() + 1 > centerZ - half && pos.m_123343_() < centerZ + half;
    }

}
