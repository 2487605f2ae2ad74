// Stand-in for Minecraft's StructurePieceType: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.pieces;

/** A kind of structure piece: loads a piece from its tag. */
public interface StructurePieceType {
    /** load. */
    net.minecraft.world.level.levelgen.structure.StructurePiece m_214081_(StructurePieceSerializationContext context,
            net.minecraft.nbt.CompoundTag tag);
}
