// Stand-in for Minecraft's OverlayTexture: only the members this mod calls.
package net.minecraft.client.renderer.texture;

/** The overlay (hurt flash) texture's packed coordinates. */
public class OverlayTexture {
    /** NO_OVERLAY: u 0, v 10. */
    public static final int f_118083_ = 10 << 16;

    private OverlayTexture() {}
}
