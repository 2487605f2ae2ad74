// Stand-in for Forge's RenderGuiOverlayEvent: one HUD layer is drawn.
package net.minecraftforge.client.event;

import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Carries the window, the graphics, the partial tick and the layer. */
public class RenderGuiOverlayEvent extends Event {
    private final com.mojang.blaze3d.platform.Window window;
    private final net.minecraft.client.gui.GuiGraphics guiGraphics;
    private final float partialTick;
    private final NamedGuiOverlay overlay;

    public RenderGuiOverlayEvent(com.mojang.blaze3d.platform.Window window, net.minecraft.client.gui.GuiGraphics guiGraphics,
            float partialTick, NamedGuiOverlay overlay) {
        this.window = window;
        this.guiGraphics = guiGraphics;
        this.partialTick = partialTick;
        this.overlay = overlay;
    }

    public com.mojang.blaze3d.platform.Window getWindow() {
        return window;
    }

    public net.minecraft.client.gui.GuiGraphics getGuiGraphics() {
        return guiGraphics;
    }

    public float getPartialTick() {
        return partialTick;
    }

    public NamedGuiOverlay getOverlay() {
        return overlay;
    }

    /** Before the layer; cancelling skips it. */
    @Cancelable
    public static class Pre extends RenderGuiOverlayEvent {
        public Pre(com.mojang.blaze3d.platform.Window window, net.minecraft.client.gui.GuiGraphics guiGraphics, float partialTick,
                NamedGuiOverlay overlay) {
            super(window, guiGraphics, partialTick, overlay);
        }
    }

    /** After the layer. */
    public static class Post extends RenderGuiOverlayEvent {
        public Post(com.mojang.blaze3d.platform.Window window, net.minecraft.client.gui.GuiGraphics guiGraphics, float partialTick,
                NamedGuiOverlay overlay) {
            super(window, guiGraphics, partialTick, overlay);
        }
    }
}
