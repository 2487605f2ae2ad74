// Stand-in for Minecraft's PoiTypes: only the members this mod calls.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the vanilla point of interest types. */
public final class PoiTypes {
    private PoiTypes() { }

    /** Beds. */
    public static final ResourceKey<PoiType> f_218060_ =
            ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256805_, new ResourceLocation("minecraft", "home"));
}
