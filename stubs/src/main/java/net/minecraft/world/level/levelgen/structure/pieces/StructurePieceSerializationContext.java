// Stand-in for Minecraft's StructurePieceSerializationContext: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.pieces;

/** What piece loading and saving gets: the registries. */
public class StructurePieceSerializationContext {
    private final net.minecraft.core.RegistryAccess registryAccess;

    public StructurePieceSerializationContext(net.minecraft.core.RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

}
