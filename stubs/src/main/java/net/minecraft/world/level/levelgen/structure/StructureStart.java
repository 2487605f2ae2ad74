// Stand-in for Minecraft's StructureStart: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.ChunkPos;

/** A structure's start in a chunk with its pieces. */
public class StructureStart {
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = List.copyOf(pieces);
    }

    /** getPieces. */
    public List<StructurePiece> m_73602_() { return pieces; }

    /** isValid: it has pieces. */
    public boolean m_73603_() { return !pieces.isEmpty(); }
}
