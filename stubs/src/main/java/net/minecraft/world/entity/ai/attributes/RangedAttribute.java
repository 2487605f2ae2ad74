// Stand-in for Minecraft's RangedAttribute: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

/** An attribute whose values are clamped to a range. */
public class RangedAttribute extends Attribute {
    private final double minValue;
    /** Upper bound; named as the mod's mixin accessor names it. */
    private double maxValue;

    public RangedAttribute(String descriptionId, double defaultValue, double min, double max) {
        super(descriptionId, defaultValue);
        this.minValue = min;
        this.maxValue = max;
    }

    public double m_147362_() { return maxValue; }

    @Override
    public double m_6740_(double value) {
        return Double.isNaN(value) ? minValue : Math.max(minValue, Math.min(maxValue, value));
    }
}
