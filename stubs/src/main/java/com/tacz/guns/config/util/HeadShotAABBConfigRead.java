// Stand-in for TaCZ's HeadShotAABBConfigRead: only the members this mod calls.
package com.tacz.guns.config.util;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;

/** Configured head boxes by entity type id, relative to the entity's feet. */
public final class HeadShotAABBConfigRead {
    private HeadShotAABBConfigRead() {}

    /** The configured boxes; a host fills this as TaCZ's config reader would. */
    public static final Map<ResourceLocation, AABB> AABB_CHECK = new HashMap<>();

    /** The head box of an entity type, or null when none is configured. */
    public static AABB getAABB(ResourceLocation entityId) {
        return AABB_CHECK.get(entityId);
    }
}
