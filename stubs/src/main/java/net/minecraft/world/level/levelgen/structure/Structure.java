// Stand-in for Minecraft's Structure: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/** A structure: finds where it starts in a chunk and lays out its pieces. */
public abstract class Structure {
    private final StructureSettings settings;

    protected Structure(StructureSettings settings) { this.settings = settings; }

    /** simpleCodec: a codec that builds the structure from its settings. */
    public static <S extends Structure> com.mojang.serialization.Codec<S> m_226607_(Function<StructureSettings, S> factory) {
        // The factory is never called, unlike Minecraft's codec.
        return new com.mojang.serialization.Codec<S>() {};
    }

    /** The settings. */
    public StructureSettings settings() { return settings; }

    /** findGenerationPoint. */
    protected abstract Optional<GenerationStub> m_214086_(GenerationContext context);

    /** type. */
    public abstract StructureType<?> m_213658_();

    /**
     * generate: asks for the generation point and, if there is one, lays out the pieces into a
     * start for the context's chunk.
     */
    public StructureStart m_226596_(GenerationContext context) {
        Optional<GenerationStub> stub = m_214086_(context);
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        stub.ifPresent(s -> s.f_226676_().accept(builder));
        // Without a point: an empty start, not Minecraft's INVALID_START.
        return new StructureStart(this, context.f_226628_(), builder.pieces());
    }

    /** A structure's settings (biomes, step, terrain adaptation are not modelled). */
    public static class StructureSettings {
        public StructureSettings() {}
    }

    /** What finding a generation point gets: generator, random state, seed, chunk and heights. */
    public record GenerationContext(ChunkGenerator f_226622_, RandomState f_226624_, long f_226627_, ChunkPos f_226628_,
            LevelHeightAccessor f_226629_) {}

    /** Where a structure starts and how it lays out its pieces. */
    public record GenerationStub(BlockPos f_226675_, Consumer<StructurePiecesBuilder> f_226676_) {}
}
