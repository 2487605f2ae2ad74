// Stand-in for Forge's EntityAttributeCreationEvent: mod entity types get their attributes.
package net.minecraftforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus; keeps the attribute sets put into it by entity type. */
public class EntityAttributeCreationEvent extends Event {
    private final Map<net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.LivingEntity>,
            net.minecraft.world.entity.ai.attributes.AttributeSupplier> map;

    public EntityAttributeCreationEvent() {
        this(new LinkedHashMap<>());
    }

    public EntityAttributeCreationEvent(Map<net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.LivingEntity>,
            net.minecraft.world.entity.ai.attributes.AttributeSupplier> map) {
        this.map = map;
    }

    /**
     * Forge throws for a type with vanilla defaults; this stub accepts any.
     */
    public void put(net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.LivingEntity> entity,
            net.minecraft.world.entity.ai.attributes.AttributeSupplier supplier) {
        map.put(entity, supplier);
    }

    /** What was put so far. */
    public Map<net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.LivingEntity>,
            net.minecraft.world.entity.ai.attributes.AttributeSupplier> getMap() {
        return map;
    }
}
