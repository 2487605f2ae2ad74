// Stand-in for Forge's ForgeGui: the HUD object handed to overlays (this mod reads nothing from it).
package net.minecraftforge.client.gui.overlay;

/** Plain: carries nothing. */
public class ForgeGui {
    public ForgeGui() {
    }
}
