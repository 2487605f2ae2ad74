// Stand-in for Minecraft's ChunkSource: only the members this mod calls.
package net.minecraft.world.level.chunk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** A level's chunks: views onto the level's blocks, one per column, all loaded. */
public class ChunkSource {
    private final Level level;
    private final Map<ChunkPos, LevelChunk> chunks = new ConcurrentHashMap<>();

    public ChunkSource(Level level) { this.level = level; }

    /** getChunkNow: the chunk at those chunk coordinates. */
    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(new ChunkPos(chunkX, chunkZ), p -> new LevelChunk(level, p));
    }

    /** The level. */
    public Level level() { return level; }
}
