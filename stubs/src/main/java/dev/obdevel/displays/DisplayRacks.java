// Stand-in for the companion displays mod's DisplayRacks: only the members this mod calls.
package dev.obdevel.displays;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The displays mod's gun racks. */
public final class DisplayRacks {
    private DisplayRacks() {}

    /** A display rack block: wide or narrow, with or without a glass front. */
    public static class Rack extends Block {
        private final boolean wide;
        private final boolean glass;

        public Rack(BlockBehaviour.Properties properties, boolean wide, boolean glass) {
            super(properties);
            this.wide = wide;
            this.glass = glass;
        }

        /** Whether the rack is two blocks wide. */
        public boolean wide() {
            return wide;
        }

        /** Whether the rack has a glass front. */
        public boolean glass() {
            return glass;
        }
    }
}
