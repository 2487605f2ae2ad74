// Stand-in for Minecraft's StructureTemplateManager: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The templates by id; no structure files are read, so an unknown id gets an empty template. */
public class StructureTemplateManager {
    private final Map<net.minecraft.resources.ResourceLocation, StructureTemplate> templates = new ConcurrentHashMap<>();

    public StructureTemplateManager() {}

    /** getOrCreate. */
    public StructureTemplate m_230359_(net.minecraft.resources.ResourceLocation id) {
        return templates.computeIfAbsent(id, k -> new StructureTemplate());
    }
}
