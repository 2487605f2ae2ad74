// Stand-in for Minecraft's PoiTypeTags: only the constants this mod uses, as plain keys with ids.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.village.poi.PoiType;

/** Point-of-interest type tag keys. */
public final class PoiTypeTags {
    private PoiTypeTags() {}

    /** acquirable_job_site. */
    public static final TagKey<PoiType> f_215875_ =
            TagKey.m_203882_(Registries.f_256805_, new ResourceLocation("minecraft", "acquirable_job_site"));
}
