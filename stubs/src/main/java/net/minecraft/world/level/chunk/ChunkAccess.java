// Stand-in for Minecraft's ChunkAccess: only the members this mod calls.
package net.minecraft.world.level.chunk;

/** A chunk of any kind. */
public abstract class ChunkAccess {
    protected ChunkAccess() {}

    /** getPos. */
    public abstract net.minecraft.world.level.ChunkPos m_7697_();
}
