// Stand-in for Minecraft's AttributeModifier: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

/** A change to an attribute's value: an id, a name, an amount and how it applies. */
public class AttributeModifier {
    /** How a modifier's amount applies. */
    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }

    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    /**
     * Unlike Minecraft, equality here is by object, not by id.
     */
    public UUID m_22209_() { return id; }

    public double m_22218_() { return amount; }
    public double getAmount() { return m_22218_(); }

    public Operation m_22217_() { return operation; }
    public Operation getOperation() { return m_22217_(); }
}
