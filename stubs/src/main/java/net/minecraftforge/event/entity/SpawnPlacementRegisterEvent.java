// Stand-in for Forge's SpawnPlacementRegisterEvent: spawn rules for entity types.
package net.minecraftforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus; keeps each registered placement by entity type. */
public class SpawnPlacementRegisterEvent extends Event {
    /** How a registration meets one already there. */
    public enum Operation {
        AND, OR, REPLACE
    }

    /** One registered spawn rule. */
    public record Placement(net.minecraft.world.entity.SpawnPlacements.Type placementType,
            net.minecraft.world.level.levelgen.Heightmap.Types heightmap, Object predicate, Operation operation) {
    }

    private final Map<net.minecraft.world.entity.EntityType<?>, Placement> placements = new LinkedHashMap<>();

    public SpawnPlacementRegisterEvent() {
    }

    public <T extends net.minecraft.world.entity.Entity> void register(net.minecraft.world.entity.EntityType<T> entityType,
            net.minecraft.world.entity.SpawnPlacements.Type placementType,
            net.minecraft.world.level.levelgen.Heightmap.Types heightmap,
            net.minecraft.world.entity.SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        // Overwrites any earlier entry; Forge merges by operation, combining predicates for AND or
        // OR.
        placements.put(entityType, new Placement(placementType, heightmap, predicate, operation));
    }

    public Map<net.minecraft.world.entity.EntityType<?>, Placement> getPlacements() {
        return placements;
    }
}
