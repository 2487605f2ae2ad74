// Stand-in for TaCZ's AllowAttachmentTagMatcher: only the members this mod calls.
package com.tacz.guns.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** Which attachments each gun allows, as TaCZ's allow-attachment tags say. */
public final class AllowAttachmentTagMatcher {
    private AllowAttachmentTagMatcher() {}

    /** Allowed attachment ids by gun id; a host fills this as TaCZ's tag loader would. */
    public static final Map<ResourceLocation, Set<ResourceLocation>> ALLOWED = new HashMap<>();

    /** Whether the gun allows the attachment. */
    public static boolean match(ResourceLocation gunId, ResourceLocation attachmentId) {
        Set<ResourceLocation> allowed = ALLOWED.get(gunId);
        return allowed != null && allowed.contains(attachmentId);
    }
}
