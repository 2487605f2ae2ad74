// Stand-in for TaCZ's TimelessAPI: only the members this mod calls.
package com.tacz.guns.api;

import com.tacz.guns.resource.index.CommonAttachmentIndex;
import com.tacz.guns.resource.index.CommonGunIndex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** TaCZ's entry point to the loaded gun pack data, kept here in plain maps by id. */
public final class TimelessAPI {
    private TimelessAPI() {}

    /** Loaded gun indexes by gun id; a host fills this as TaCZ's gun pack loader would. */
    public static final Map<ResourceLocation, CommonGunIndex> GUN_INDEX = new LinkedHashMap<>();
    /** Loaded attachment indexes by attachment id; a host fills this as TaCZ's loader would. */
    public static final Map<ResourceLocation, CommonAttachmentIndex> ATTACHMENT_INDEX = new LinkedHashMap<>();

    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation gunId) {
        return Optional.ofNullable(gunId == null ? null : GUN_INDEX.get(gunId));
    }

    public static Set<Map.Entry<ResourceLocation, CommonGunIndex>> getAllCommonGunIndex() {
        return GUN_INDEX.entrySet();
    }

    public static Optional<CommonAttachmentIndex> getCommonAttachmentIndex(ResourceLocation attachmentId) {
        return Optional.ofNullable(attachmentId == null ? null : ATTACHMENT_INDEX.get(attachmentId));
    }
}
