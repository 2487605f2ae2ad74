/*
 * Exposes a structure template's own list of block palettes for reading, returning the field
 * itself rather than a copy.
 */
package dev.obdevel.beacon.mixin;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Read access to a template's palettes. */
@Mixin(StructureTemplate.class)
public interface StructureTemplateAccessor {
    @Accessor("palettes")
    List<StructureTemplate.Palette> eternal$palettes();
}
