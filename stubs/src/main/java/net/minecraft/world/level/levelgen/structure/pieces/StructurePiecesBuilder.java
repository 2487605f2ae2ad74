// Stand-in for Minecraft's StructurePiecesBuilder: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

/** Collects the pieces of a structure start. */
public class StructurePiecesBuilder {
    private final List<StructurePiece> pieces = new ArrayList<>();

    public StructurePiecesBuilder() {}

    /** addPiece. */
    public void m_142679_(StructurePiece piece) { pieces.add(piece); }

    /** The pieces added so far. */
    public List<StructurePiece> pieces() { return pieces; }
}
