// Stand-in for TaCZ's BulletData: only the members this mod calls.
package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;

/** What one bullet of a gun does. */
public class BulletData {
    @SerializedName("damage")
    private float damageAmount;
    @SerializedName("extra_damage")
    private ExtraDamage extraDamage;
    @SerializedName("explosion")
    private ExplosionData explosionData;

    public BulletData() {}

    /** A host-built bullet. */
    public BulletData(float damageAmount, ExtraDamage extraDamage, ExplosionData explosionData) {
        this.damageAmount = damageAmount;
        this.extraDamage = extraDamage;
        this.explosionData = explosionData;
    }

    public float getDamageAmount() { return damageAmount; }

    /** Null when the gun has no extra damage data. */
    public ExtraDamage getExtraDamage() { return extraDamage; }

    /** Null when the bullet does not explode. */
    public ExplosionData getExplosionData() { return explosionData; }
}
