// Stand-in for Minecraft's StructurePlacement: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Optional;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

/** Where structures of a set may start. */
public abstract class StructurePlacement {
    private final Vec3i locateOffset;
    private final FrequencyReductionMethod frequencyReductionMethod;
    private final float frequency;
    private final int salt;
    private final Optional<ExclusionZone> exclusionZone;

    protected StructurePlacement(Vec3i locateOffset, FrequencyReductionMethod frequencyReductionMethod, float frequency,
            int salt, Optional<ExclusionZone> exclusionZone) {
        this.locateOffset = locateOffset;
        this.frequencyReductionMethod = frequencyReductionMethod;
        this.frequency = frequency;
        this.salt = salt;
        this.exclusionZone = exclusionZone;
    }

    /** placementCodec: the five common fields, for a subclass's record codec (no data is decoded here). */
    protected static <S extends StructurePlacement> com.mojang.datafixers.Products.P5<
            com.mojang.serialization.codecs.RecordCodecBuilder.Mu<S>, Vec3i, FrequencyReductionMethod, Float, Integer,
            Optional<ExclusionZone>> m_227041_(com.mojang.serialization.codecs.RecordCodecBuilder.Instance<S> instance) {
        // All five fields are null here; Minecraft's builder decodes them from the data.
        return new com.mojang.datafixers.Products.P5<>(null, null, null, null, null);
    }

    /** isPlacementChunk. */
    protected abstract boolean m_214090_(ChunkGeneratorStructureState state, int chunkX, int chunkZ);

    /** type. */
    public abstract StructurePlacementType<?> m_203443_();

    /** How frequency thins the chunks out. */
    public enum FrequencyReductionMethod {
        DEFAULT, LEGACY_TYPE_1, LEGACY_TYPE_2, LEGACY_TYPE_3
    }

    /** Keeps a structure a number of chunks away from another set. */
    public record ExclusionZone(int f_227045_) {}
}
