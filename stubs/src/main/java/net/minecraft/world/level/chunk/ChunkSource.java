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

    /**
     * getChunkNow: the chunk at those chunk coordinates. A chunk loads when it is first looked up,
     * and Forge's ChunkEvent.Load tells the mods so.
     */
    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        ChunkPos pos = new ChunkPos(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(pos);
        if (chunk != null) return chunk;
        // Minecraft gives null for an unloaded chunk; this stub never does.
        LevelChunk made = new LevelChunk(level, pos);
        chunk = chunks.putIfAbsent(pos, made);
        if (chunk != null) return chunk;
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.ChunkEvent.Load(made, level, false));
        return made;
    }

    /** The level. */
    public Level level() { return level; }
}
