// Stand-in for TaCZ's ExtraDamage: only the members this mod calls.
package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;

/** Extra damage data of a bullet: damage by distance, and the headshot multiplier. */
public class ExtraDamage {
    @SerializedName("damage_adjust")
    private LinkedList<DistanceDamagePair> damageAdjust;
    @SerializedName("head_shot_multiplier")
    private float headShotMultiplier = 1;

    public ExtraDamage() {}

    /** A host-built table. */
    public ExtraDamage(LinkedList<DistanceDamagePair> damageAdjust) {
        this.damageAdjust = damageAdjust;
    }

    /** Damage by distance, nearest first; null when absent. */
    public LinkedList<DistanceDamagePair> getDamageAdjust() { return damageAdjust; }

    /** What a headshot multiplies the damage by; 1 when absent. */
    public float getHeadShotMultiplier() { return headShotMultiplier; }

    /** Damage dealt up to a distance. */
    public static class DistanceDamagePair {
        @SerializedName("distance")
        private float distance;
        @SerializedName("damage")
        private float damage;

        public DistanceDamagePair() {}

        public DistanceDamagePair(float distance, float damage) {
            this.distance = distance;
            this.damage = damage;
        }

        public float getDistance() { return distance; }

        public float getDamage() { return damage; }
    }
}
