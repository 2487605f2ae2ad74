// Stand-in for Minecraft's Heightmap: only the members this mod calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

/** Heightmaps: for each column, the height above the top block of some kind. */
public class Heightmap {
    private Heightmap() {}

    /** The kinds of heightmap and which blocks each counts. */
    public enum Types {
        WORLD_SURFACE_WG(s -> !s.m_60795_()),
        WORLD_SURFACE(s -> !s.m_60795_()),
        OCEAN_FLOOR_WG(Types::blocksMotion),
        OCEAN_FLOOR(Types::blocksMotion),
        MOTION_BLOCKING(s -> blocksMotion(s) || !s.m_60819_().m_76178_()),
        /**
         * Counts leaves too, unlike Minecraft, which leaves them out.
         */
        MOTION_BLOCKING_NO_LEAVES(s -> blocksMotion(s) || !s.m_60819_().m_76178_());

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) { this.opaque = opaque; }

        /** isOpaque: whether a state counts for this heightmap. */
        public Predicate<BlockState> m_64299_() { return opaque; }

        private static boolean blocksMotion(BlockState s) {
            return !s.m_60795_() && s.m_60734_().properties().hasCollision;
        }
    }
}
