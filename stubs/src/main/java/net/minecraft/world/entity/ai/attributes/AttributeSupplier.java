// Stand-in for Minecraft's AttributeSupplier: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/** The attributes an entity type has, with their base values. */
public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    private AttributeSupplier(Map<Attribute, Double> values) {
        this.values = Map.copyOf(values);
    }

    /** A fresh instance of the attribute with its base value, or null if the type lacks it. */
    public AttributeInstance m_22250_(Attribute attribute) {
        Double base = values.get(attribute);
        return base == null ? null : new AttributeInstance(attribute, base);
    }

    /** The base value; the type must have the attribute. */
    public double getBaseValue(Attribute attribute) {
        Double base = values.get(attribute);
        if (base == null) throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        return base;
    }

    /** Collects attributes and base values. */
    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder() { }

        /**
         * Unlike Minecraft, which throws once built, this stub takes additions after m_22265_.
         */
        public Builder m_22266_(Attribute attribute) {
            values.put(attribute, attribute.m_22082_());
            return this;
        }

        public Builder m_22268_(Attribute attribute, double base) {
            values.put(attribute, base);
            return this;
        }

        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }
    }
}
