// Stand-in for Minecraft's AttributeMap: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

/** One entity's attribute instances, made from its type's supplier on first use. */
public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    /** The entity's instance of the attribute, or null when its type lacks it. */
    public AttributeInstance m_22146_(Attribute attribute) {
        return instances.computeIfAbsent(attribute, supplier::m_22250_);
    }
}
