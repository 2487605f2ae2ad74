// Stand-in for Minecraft's MobEffectTextureManager: only the members this mod calls.
package net.minecraft.client.resources;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

/** Gives each mob effect its icon sprite. */
public class MobEffectTextureManager {
    private static final ResourceLocation ATLAS = new ResourceLocation("textures/atlas/mob_effects.png");

    public MobEffectTextureManager() {
    }

    /** get: the icon of the effect. */
    public TextureAtlasSprite m_118732_(MobEffect effect) {
        // Every effect gets this sprite, unlike Minecraft.
        return new TextureAtlasSprite(ATLAS, new ResourceLocation("mob_effect"));
    }
}
