// Stand-in for Minecraft's QuartPos: only the members this mod calls.
package net.minecraft.core;

/** Quarter-chunk (biome) coordinates. */
public final class QuartPos {
    private QuartPos() {}

    /** fromBlock. */
    public static int m_175400_(int block) { return block >> 2; }
}
