// Stand-in for Minecraft's LightTexture: only the members this mod calls.
package net.minecraft.client.renderer;

/** Packs and unpacks block and sky light into the int the renderers pass around. */
public class LightTexture {
    private LightTexture() {}

    /** pack. */
    public static int m_109885_(int block, int sky) {
        return block << 4 | sky << 20;
    }

    /** block. */
    public static int m_109883_(int packed) {
        return (packed & 0xFFFF) >> 4;
    }

    /** sky. */
    public static int m_109894_(int packed) {
        return packed >> 20 & 0xFFFF;
    }
}
