// Stand-in for Minecraft's ModelManager: only the members this mod calls.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

/** Gives baked models by id (empty models here). */
public class ModelManager {
    private static final BakedModel EMPTY = new BakedModel() {};

    public ModelManager() {
    }

    /** getModel (Forge): the model of the id. */
    public BakedModel getModel(ResourceLocation id) {
        // Always empty, unlike Minecraft.
        return EMPTY;
    }
}
