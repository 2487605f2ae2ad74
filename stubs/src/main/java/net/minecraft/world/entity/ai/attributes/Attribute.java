// Stand-in for Minecraft's Attribute: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

/** A named number that entities carry, with its default value. */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public double m_22082_() { return defaultValue; }

    public String m_22087_() { return descriptionId; }

    /** Brings a value into the attribute's range; plain attributes keep it. */
    public double m_6740_(double value) { return value; }
}
