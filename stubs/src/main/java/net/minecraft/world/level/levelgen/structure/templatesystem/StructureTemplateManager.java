// Stand-in for Minecraft's StructureTemplateManager: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

/**
 * The templates by id, read from the data packs on the class path
 * ({@code data/<namespace>/structures/<path>.nbt}); an id with no file gets an empty template.
 */
public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new ConcurrentHashMap<>();

    public StructureTemplateManager() {}

    /** getOrCreate. */
    public StructureTemplate m_230359_(ResourceLocation id) {
        return templates.computeIfAbsent(id, StructureTemplateManager::read);
    }

    /** The template in the id's structure file, or an empty one when there is none. */
    private static StructureTemplate read(ResourceLocation id) {
        StructureTemplate template = new StructureTemplate();
        String file = "data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt";
        try (InputStream in = StructureTemplateManager.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) return template;
            CompoundTag tag = NbtIo.read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))));
            template.m_74638_(BuiltInRegistries.f_256975_.m_255303_(), tag);
        } catch (IOException e) {
            // A broken file throws here; Minecraft logs it and gives an empty template instead.
            throw new UncheckedIOException("cannot read " + file, e);
        }
        return template;
    }
}
