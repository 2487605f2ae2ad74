// Stand-in for Minecraft's StructureType: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

/** A kind of structure: its codec. */
public interface StructureType<S extends Structure> {
    /** codec. */
    com.mojang.serialization.Codec<S> m_226871_();
}
