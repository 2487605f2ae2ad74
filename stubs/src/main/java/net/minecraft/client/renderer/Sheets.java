// Stand-in for Minecraft's Sheets: only the members this mod calls.
package net.minecraft.client.renderer;

/** The render types for block and sign sheets. */
public final class Sheets {
    private Sheets() {}

    /** cutoutBlockSheet. */
    public static RenderType m_110790_() {
        // Minecraft returns an entity cutout type over the block atlas instead.
        return RenderType.m_110463_();
    }
}
