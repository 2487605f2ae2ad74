// Stand-in for Minecraft's TextureAtlas: only the members this mod calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A texture atlas; only its block atlas id is used. */
public class TextureAtlas {
    /** LOCATION_BLOCKS. */
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png");

    private TextureAtlas() {}
}
