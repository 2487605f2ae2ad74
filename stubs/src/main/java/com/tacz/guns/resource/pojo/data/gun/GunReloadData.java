// Stand-in for TaCZ's GunReloadData: only the members this mod calls.
package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;

/** A gun's reload timing: when the rounds go in (feed) and when the reload ends (cooldown). */
public class GunReloadData {
    @SerializedName("feed")
    private GunReloadTime feed = new GunReloadTime();
    @SerializedName("cooldown")
    private GunReloadTime cooldown = new GunReloadTime();

    public GunReloadData() {}

    /** Host-built timings. */
    public GunReloadData(GunReloadTime feed, GunReloadTime cooldown) {
        this.feed = feed;
        this.cooldown = cooldown;
    }

    public GunReloadTime getFeed() { return feed; }

    public GunReloadTime getCooldown() { return cooldown; }
}
