// Stand-in for Minecraft's StructurePiece: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/** A piece of a structure: its type, depth and box; subclasses place blocks and save their data. */
public abstract class StructurePiece {
    /** type. */
    protected final StructurePieceType f_73379_;
    /** boundingBox. */
    protected BoundingBox f_73383_;
    /** genDepth. */
    protected int f_73384_;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox box) {
        this.f_73379_ = type;
        this.f_73384_ = genDepth;
        this.f_73383_ = box;
    }

    /** Loads type, depth ("GD") and box ("BB") from a tag. */
    protected StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.m_128451_("GD"), box(tag.m_128465_("BB")));
    }

    private static BoundingBox box(int[] a) {
        // Fewer than six ints give a 0..0 box; Minecraft throws instead.
        return a.length >= 6 ? new BoundingBox(a[0], a[1], a[2], a[3], a[4], a[5]) : new BoundingBox(0, 0, 0, 0, 0, 0);
    }

    /** addAdditionalSaveData. */
    protected abstract void m_183620_(StructurePieceSerializationContext context, CompoundTag tag);

    /** postProcess: places the piece's blocks inside the chunk box. */
    public abstract void m_213694_(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
            net.minecraft.util.RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot);

}
