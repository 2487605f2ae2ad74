package dev.obdevel.beacon;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Re-creates structures from the blocks already in the world. Chunks are queued on load and a
 * bounded number of them is processed per level tick.
 */
final class StructureMigration {

    /** Chunks awaiting processing, per level; each chunk is queued at most once at a time. */
    private static final Map<ServerLevel, Set<ChunkPos>> pending = new ConcurrentHashMap<>();

    @SubscribeEvent
    public void load(ChunkEvent.Load event) {
        // Only server-side full chunks are queued; the set ignores a chunk already waiting, so
        // reloading it before its turn adds no second pass.
        if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
            pending.computeIfAbsent(level, l -> ConcurrentHashMap.newKeySet()).add(chunk.m_7697_());
        }
    }

    @SubscribeEvent
    public void stop(ServerStoppedEvent event) {
        // Levels from a stopped server must not stay as map keys or carry queued chunks into the
        // next server start.
        pending.clear();
    }

    /** Chunks processed per level tick. */
    private static final int CHUNKS_PER_TICK = 2;

    /**
     * Walks queued chunks: structure parts get a block tick scheduled, and stations are widened and
     * re-installed where their footprint is available.
     */
    @SubscribeEvent
    public void tick(TickEvent.LevelTickEvent event) {
        // Work runs once per tick, at the end phase, and only for server levels.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        var queued = pending.get(level);
        if (queued == null) return;

        int budget = CHUNKS_PER_TICK;
        // The budget is tested after hasNext, so it is spent only on an existing entry; two chunks
        // a tick bounds the cost of the full block scan below.
        for (var it = queued.iterator(); it.hasNext() && budget-- > 0;) {
            ChunkPos cpos = it.next();
            // The entry is removed before the chunk lookup, so a chunk unloaded meanwhile is
            // dropped rather than retried; a later load queues it again.
            it.remove();
            LevelChunk chunk = level.m_7726_().m_7131_(cpos.f_45578_, cpos.f_45579_);
            if (chunk == null) continue;
            var sections = chunk.m_7103_();
            for (int s = 0; s < sections.length; s++) {
                LevelChunkSection section = sections[s];
                // Skip sections that contain neither stations nor structure parts.
                if (!section.m_63002_(state -> state.m_60734_() instanceof WeaponPlatform.Station
                        || state.m_60713_(ObdeVel.STRUCTURE_PART.get()))) continue;
                // Section index s covers 16 rows from the chunk's minimum build height, e.g. with
                // a minimum of -64, section 5 starts at y = 16.
                int baseY = chunk.m_141937_() + s * 16;
                for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
                    BlockState state = section.m_62982_(x, y, z);
                    BlockPos pos = new BlockPos(cpos.m_45604_() + x, baseY + y, cpos.m_45605_() + z);
                    if (state.m_60713_(ObdeVel.STRUCTURE_PART.get())) {
                        // Let the part re-check itself on its next block tick.
                        level.m_186460_(pos, state.m_60734_(), 1);
                    } else if (state.m_60734_() instanceof WeaponPlatform.Station) {
                        // The block entity must exist before install works on this position.
                        level.m_7702_(pos); // make sure the block entity is loaded
                        // Every station is tried at its full size; it is rewritten only where that
                        // footprint is available, otherwise left as it is.
                        BlockState whole = state.m_61124_(DefenseStructures.WIDE, true).m_61124_(DefenseStructures.TALL, true);
                        if (DefenseStructures.available(level, pos, whole)) {
                            // Flag 3 sends the change to clients and updates neighbours; the write
                            // is skipped when the state already matches.
                            if (state != whole) level.m_7731_(pos, whole, 3);
                            DefenseStructures.install(level, pos, whole);
                        }
                    }
                }
            }
        }
    }
}
