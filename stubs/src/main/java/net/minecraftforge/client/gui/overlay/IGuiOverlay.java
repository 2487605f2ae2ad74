// Stand-in for Forge's IGuiOverlay: one HUD layer drawn each frame.
package net.minecraftforge.client.gui.overlay;

/** Draws the layer onto the graphics for a screen of the given size. */
@FunctionalInterface
public interface IGuiOverlay {
    void render(ForgeGui gui, net.minecraft.client.gui.GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight);
}
