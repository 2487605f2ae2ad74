// Stand-in for Minecraft's WorldGenLevel: only the members this mod calls.
package net.minecraft.world.level;

/** The level handed to world generation. */
public interface WorldGenLevel extends ServerLevelAccessor {
    /** getSeed. */
    long m_7328_();
}
