// Stand-in for TaCZ's ExplosionModifier: only the members this mod calls.
package com.tacz.guns.resource.modifier.custom;

import com.google.gson.annotations.SerializedName;
import com.tacz.guns.api.modifier.JsonProperty;
import com.tacz.guns.resource.pojo.data.attachment.Modifier;

/** The "explosion" attachment modifier. */
public class ExplosionModifier {
    /** The modifier's JSON property. */
    public static class ExplosionJsonProperty extends JsonProperty<ExplosionModifierValue> {
        public ExplosionJsonProperty(ExplosionModifierValue value) {
            super(value);
        }
    }

    /** What an attachment changes about a gun's explosion. The damage is only kept in a private field. */
    public static class ExplosionModifierValue {
        @SerializedName("explode")
        private boolean explode;
        @SerializedName("damage")
        private Modifier damage;
        @SerializedName("radius")
        private Modifier radius;

        public ExplosionModifierValue() {}

        /** A host-built value. */
        public ExplosionModifierValue(boolean explode, Modifier damage, Modifier radius) {
            this.explode = explode;
            this.damage = damage;
            this.radius = radius;
        }

        /** Whether the attachment turns explosions on. */
        public boolean isExplode() {
            return explode;
        }
    }
}
