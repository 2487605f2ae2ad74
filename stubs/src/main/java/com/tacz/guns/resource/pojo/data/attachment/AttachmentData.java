// Stand-in for TaCZ's AttachmentData: only the members this mod calls.
package com.tacz.guns.resource.pojo.data.attachment;

import com.tacz.guns.api.modifier.JsonProperty;

import java.util.LinkedHashMap;
import java.util.Map;

/** An attachment's data: its modifiers by name ("damage", "explosion", ...). */
public class AttachmentData {
    private final Map<String, JsonProperty<?>> modifier = new LinkedHashMap<>();

    /** The live modifier map; a host fills it when it builds the attachment index. */
    public Map<String, JsonProperty<?>> getModifier() {
        return modifier;
    }
}
