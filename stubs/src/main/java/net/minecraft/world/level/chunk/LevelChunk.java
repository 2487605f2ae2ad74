// Stand-in for Minecraft's LevelChunk: only the members this mod calls.
package net.minecraft.world.level.chunk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** A chunk column of a level: a view onto the level's blocks, plus the structure starts in it. */
public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final ChunkPos pos;
    private final Map<Structure, StructureStart> starts = new ConcurrentHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    /** getPos. */
    @Override
    public ChunkPos m_7697_() { return pos; }

    /** getMinBuildHeight. */
    public int m_141937_() { return level.m_141937_(); }

    /** getSections: one per 16 layers, bottom first. */
    public LevelChunkSection[] m_7103_() {
        int n = level.m_141928_() >> 4;
        // A new array each call, unlike Minecraft, which returns the chunk's own sections.
        LevelChunkSection[] out = new LevelChunkSection[n];
        for (int i = 0; i < n; i++)
            out[i] = new LevelChunkSection(level, pos.m_45604_(), level.m_141937_() + i * 16, pos.m_45605_());
        return out;
    }

    /** getStartForStructure, or null. */
    public StructureStart m_213652_(Structure structure) { return starts.get(structure); }

    /** setStartForStructure. */
    public void m_213792_(Structure structure, StructureStart start) { starts.put(structure, start); }
}
