// Stand-in for Minecraft's AttributeInstance: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** An entity's value of one attribute: a base value and modifiers by id. */
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public double m_22115_() { return baseValue; }

    public void m_22100_(double value) { this.baseValue = value; }

    /** Base plus additions, times (1 + base multipliers), times each total multiplier, clamped. */
    public double m_22135_() {
        double base = baseValue;
        for (AttributeModifier m : m_22104_(AttributeModifier.Operation.ADDITION)) base += m.m_22218_();
        double value = base;
        for (AttributeModifier m : m_22104_(AttributeModifier.Operation.MULTIPLY_BASE)) value += base * m.m_22218_();
        for (AttributeModifier m : m_22104_(AttributeModifier.Operation.MULTIPLY_TOTAL)) value *= 1.0 + m.m_22218_();
        return attribute.m_6740_(value);
    }

    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    /** Adds a modifier that is not saved; an id already present is an error, as in the game. */
    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null)
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }

    /** Adds a modifier that is saved with the entity. */
    public void m_22125_(AttributeModifier modifier) { m_22118_(modifier); }

    /**
     * Removes by id; unlike Minecraft, this stub keeps no separate set of saved modifiers.
     */
    public void m_22120_(UUID id) { modifiers.remove(id); }

    public Set<AttributeModifier> m_22104_(AttributeModifier.Operation operation) {
        Set<AttributeModifier> out = new LinkedHashSet<>();
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == operation) out.add(m);
        return out;
    }

    public Set<AttributeModifier> m_22122_() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(modifiers.values()));
    }
}
