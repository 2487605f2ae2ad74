// Stand-in for Minecraft's BakedModel: only the members this mod calls.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** A baked model; has no geometry here. */
public interface BakedModel {
    /** usesBlockLight. */
    default boolean m_7547_() {
        return false;
    }

    /** getQuads (Forge): the faces on a side (null for the unculled ones); none here. */
    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random,
                                     net.minecraftforge.client.model.data.ModelData data, RenderType type) {
        // Empty here; Minecraft models return their quads.
        return List.of();
    }
}
