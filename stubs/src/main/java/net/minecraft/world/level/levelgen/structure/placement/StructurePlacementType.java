// Stand-in for Minecraft's StructurePlacementType: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.placement;

/** A kind of structure placement: its codec. */
public interface StructurePlacementType<SP extends StructurePlacement> {
    /** codec. */
    com.mojang.serialization.Codec<SP> m_205016_();
}
