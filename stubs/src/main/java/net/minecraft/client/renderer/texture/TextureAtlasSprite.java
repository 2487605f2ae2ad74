// Stand-in for Minecraft's TextureAtlasSprite: only the members this mod calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A sprite in an atlas: its name, atlas and texture coordinates (the whole atlas here). */
public class TextureAtlasSprite {
    private final ResourceLocation atlas;
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation atlas, ResourceLocation name) {
        this.atlas = atlas;
        this.name = name;
    }

    /** atlasLocation. */
    public ResourceLocation m_247685_() {
        return atlas;
    }

    /** The sprite's own id. */
    public ResourceLocation name() {
        return name;
    }

    /** getU0. */
    public float m_118409_() { return 0f; }

    /** getU1. */
    public float m_118410_() { return 1f; }

    /** getV0. */
    public float m_118411_() { return 0f; }

    /** getV1. */
    public float m_118412_() { return 1f; }
}
