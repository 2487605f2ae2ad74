// Stand-in for Minecraft's DimensionType: only the members this mod calls.
package net.minecraft.world.level.dimension;

/** A dimension's settings: its height range and whether raids happen there. */
public class DimensionType {
    private final int minY;
    private final int height;
    private final boolean hasRaids;

    public DimensionType(int minY, int height, boolean hasRaids) {
        this.minY = minY;
        this.height = height;
        this.hasRaids = hasRaids;
    }

    /** hasRaids. */
    public boolean m_63963_() { return hasRaids; }

    /** minY. */
    public int f_156647_() { return minY; }

    /** height. */
    public int f_156648_() { return height; }
}
