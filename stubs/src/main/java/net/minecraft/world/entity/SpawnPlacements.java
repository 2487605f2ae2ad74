// Stand-in for Minecraft's SpawnPlacements: only the members this mod calls.
package net.minecraft.world.entity;

/** Where entity types may spawn naturally. */
public final class SpawnPlacements {
    private SpawnPlacements() { }

    /** Where in a column a type spawns. */
    public enum Type { ON_GROUND, NO_RESTRICTIONS }

    /** Decides whether a type may spawn at a position. */
    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean m_217080_(EntityType<T> type, net.minecraft.world.level.ServerLevelAccessor level, MobSpawnType reason,
                          net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random);
    }
}
