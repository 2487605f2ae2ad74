// Stand-in for TaCZ's ExplosionData: only the members this mod calls.
package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;

/** A bullet's explosion. */
public class ExplosionData {
    @SerializedName("explode")
    private boolean explode;
    @SerializedName("radius")
    private float radius;
    @SerializedName("damage")
    private float damage;

    public ExplosionData() {}

    /** A host-built explosion. */
    public ExplosionData(boolean explode, float radius, float damage) {
        this.explode = explode;
        this.radius = radius;
        this.damage = damage;
    }

    public boolean isExplode() { return explode; }

    public float getRadius() { return radius; }

    public float getDamage() { return damage; }
}
