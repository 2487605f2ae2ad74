// Stand-in for TaCZ's GunReloadTime: only the members this mod calls.
package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;

/** Seconds into an empty and a tactical reload. */
public class GunReloadTime {
    @SerializedName("empty")
    private float emptyTime;
    @SerializedName("tactical")
    private float tacticalTime;

    public GunReloadTime() {}

    public GunReloadTime(float emptyTime, float tacticalTime) {
        this.emptyTime = emptyTime;
        this.tacticalTime = tacticalTime;
    }

    public float getEmptyTime() { return emptyTime; }

    public float getTacticalTime() { return tacticalTime; }
}
