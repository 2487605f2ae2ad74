// Stand-in for TaCZ's GunData: only the members this mod calls.
package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;

import net.minecraft.resources.ResourceLocation;

/** A gun's data as TaCZ reads it from the gun pack; filled by Gson or by the host's constructor. */
public class GunData {
    @SerializedName("ammo")
    private ResourceLocation ammoId;
    @SerializedName("ammo_amount")
    private int ammoAmount;
    @SerializedName("rpm")
    private int roundsPerMinute;
    @SerializedName("bolt")
    private Bolt bolt = Bolt.OPEN_BOLT;
    @SerializedName("bolt_action_time")
    private float boltActionTime;
    @SerializedName("bullet")
    private BulletData bulletData = new BulletData();
    @SerializedName("reload")
    private GunReloadData reloadData = new GunReloadData();

    public GunData() {}

    /** A host-built gun. */
    public GunData(ResourceLocation ammoId, int ammoAmount, int roundsPerMinute, Bolt bolt, float boltActionTime,
                   BulletData bulletData, GunReloadData reloadData) {
        this.ammoId = ammoId;
        this.ammoAmount = ammoAmount;
        this.roundsPerMinute = roundsPerMinute;
        this.bolt = bolt;
        this.boltActionTime = boltActionTime;
        this.bulletData = bulletData;
        this.reloadData = reloadData;
    }

    /** The id of the ammo this gun takes. */
    public ResourceLocation getAmmoId() { return ammoId; }

    /** Magazine size without attachments. */
    public int getAmmoAmount() { return ammoAmount; }

    public int getRoundsPerMinute() { return roundsPerMinute; }

    public Bolt getBolt() { return bolt; }

    /** Seconds one bolt action takes. */
    public float getBoltActionTime() { return boltActionTime; }

    public BulletData getBulletData() { return bulletData; }

    public GunReloadData getReloadData() { return reloadData; }
}
