// Stand-in for Minecraft's DefaultAttributes: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

/** The attribute supplier of each living entity type. */
public final class DefaultAttributes {
    private static final Map<net.minecraft.world.entity.EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    private DefaultAttributes() { }

    /** Records a type's supplier (what Forge's attribute creation event does with each put). */
    public static void put(net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.LivingEntity> type,
                           AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    /** The supplier registered for the type, or null. */
    public static AttributeSupplier getSupplier(
            net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.LivingEntity> type) {
        return SUPPLIERS.get(type);
    }
}
