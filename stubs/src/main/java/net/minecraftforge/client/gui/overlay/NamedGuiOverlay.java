// Stand-in for Forge's NamedGuiOverlay: an overlay with its id.
package net.minecraftforge.client.gui.overlay;

/** An overlay and its id. */
public record NamedGuiOverlay(net.minecraft.resources.ResourceLocation id, IGuiOverlay overlay) {
}
