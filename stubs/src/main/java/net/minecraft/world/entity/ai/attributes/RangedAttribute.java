// Stand-in for Minecraft's RangedAttribute: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

/** An attribute whose values are clamped to a range. */
public class RangedAttribute extends Attribute {
    private final double minValue;
    /** maxValue: the upper bound (set through the mod's mixin accessor). */
    private double f_22308_;

    /**
     * No min ≤ default ≤ max check here, unlike Minecraft, which throws.
     */
    public RangedAttribute(String descriptionId, double defaultValue, double min, double max) {
        super(descriptionId, defaultValue);
        this.minValue = min;
        this.f_22308_ = max;
    }

    public double m_147362_() { return f_22308_; }

    @Override
    public double m_6740_(double value) {
        return Double.isNaN(value) ? minValue : Math.max(minValue, Math.min(f_22308_, value));
    }
}
