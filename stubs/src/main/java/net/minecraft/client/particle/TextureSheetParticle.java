// Stand-in for Minecraft's TextureSheetParticle: only the members this mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A quad particle textured from an atlas sprite. */
public abstract class TextureSheetParticle extends SingleQuadParticle {
    /** sprite. */
    protected TextureAtlasSprite f_108321_;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    /** setSprite. */
    protected void m_108337_(TextureAtlasSprite sprite) {
        this.f_108321_ = sprite;
    }
}
