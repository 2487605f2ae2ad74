// Stand-in for Catnip's CachedBuffers: only the members this mod calls.
package net.createmod.catnip.render;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/** Buffers of partial models, one per model, state and facing. */
public final class CachedBuffers {
    private CachedBuffers() {}

    private static final Map<List<Object>, SuperByteBuffer> CACHE = new ConcurrentHashMap<>();

    public static SuperByteBuffer partial(PartialModel partial, BlockState referenceState) {
        return CACHE.computeIfAbsent(List.of(partial, referenceState), k -> new SuperByteBuffer());
    }

    /** The partial model turned to face the direction. */
    public static SuperByteBuffer partialFacing(PartialModel partial, BlockState referenceState, Direction facing) {
        // Catnip turns the model to face the direction; here the direction only keys the cache.
        return CACHE.computeIfAbsent(List.of(partial, referenceState, facing), k -> new SuperByteBuffer());
    }
}
