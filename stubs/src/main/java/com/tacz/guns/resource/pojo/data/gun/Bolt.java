// Stand-in for TaCZ's Bolt: only the members this mod calls.
package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;

/** How a gun chambers its rounds. */
public enum Bolt {
    @SerializedName("open_bolt") OPEN_BOLT,
    @SerializedName("closed_bolt") CLOSED_BOLT,
    @SerializedName("manual_action") MANUAL_ACTION
}
