// Stand-in for Forge's ChunkEvent: a chunk loads or unloads.
package net.minecraftforge.event.level;

/** Carries its chunk (its level is the chunk's level, as given). */
public class ChunkEvent extends LevelEvent {
    private final net.minecraft.world.level.chunk.ChunkAccess chunk;

    public ChunkEvent(net.minecraft.world.level.chunk.ChunkAccess chunk, net.minecraft.world.level.LevelAccessor level) {
        super(level);
        this.chunk = chunk;
    }

    public net.minecraft.world.level.chunk.ChunkAccess getChunk() {
        return chunk;
    }

    /** A chunk was loaded; isNewChunk tells whether it was just generated. */
    public static class Load extends ChunkEvent {
        private final boolean newChunk;

        public Load(net.minecraft.world.level.chunk.ChunkAccess chunk, net.minecraft.world.level.LevelAccessor level, boolean newChunk) {
            super(chunk, level);
            this.newChunk = newChunk;
        }

        public boolean isNewChunk() {
            return newChunk;
        }
    }

    /** A chunk is unloaded. */
    public static class Unload extends ChunkEvent {
        public Unload(net.minecraft.world.level.chunk.ChunkAccess chunk, net.minecraft.world.level.LevelAccessor level) {
            super(chunk, level);
        }
    }
}
