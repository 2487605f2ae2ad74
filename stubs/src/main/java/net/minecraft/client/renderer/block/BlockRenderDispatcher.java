// Stand-in for Minecraft's BlockRenderDispatcher: only the members this mod calls.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

/** Draws blocks (nothing is drawn here). */
public class BlockRenderDispatcher {
    private static final BakedModel EMPTY = new BakedModel() {};
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public BlockRenderDispatcher() {
    }

    /** getBlockModel: an empty model. */
    public BakedModel m_110910_(BlockState state) {
        // Every state gets this one empty model, unlike Minecraft.
        return EMPTY;
    }

    /** getModelRenderer. */
    public ModelBlockRenderer m_110937_() {
        return modelRenderer;
    }
}
