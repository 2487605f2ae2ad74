// Stand-in for Minecraft's StructureManager: only the members this mod calls.
package net.minecraft.world.level;

/** Structure lookup during generation; it knows no structures here. */
public class StructureManager {
    /**
     * Takes no level, unlike Minecraft's.
     */
    public StructureManager() {}
}
