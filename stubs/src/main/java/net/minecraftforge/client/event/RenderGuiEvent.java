// Stand-in for Forge's RenderGuiEvent: the whole HUD is drawn.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Carries the window, the graphics and the partial tick. */
public class RenderGuiEvent extends Event {
    private final com.mojang.blaze3d.platform.Window window;
    private final net.minecraft.client.gui.GuiGraphics guiGraphics;
    private final float partialTick;

    public RenderGuiEvent(com.mojang.blaze3d.platform.Window window, net.minecraft.client.gui.GuiGraphics guiGraphics, float partialTick) {
        this.window = window;
        this.guiGraphics = guiGraphics;
        this.partialTick = partialTick;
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

    /** Before the HUD; cancelling skips it. */
    @Cancelable
    public static class Pre extends RenderGuiEvent {
        public Pre(com.mojang.blaze3d.platform.Window window, net.minecraft.client.gui.GuiGraphics guiGraphics, float partialTick) {
            super(window, guiGraphics, partialTick);
        }
    }

    /** After the HUD. */
    public static class Post extends RenderGuiEvent {
        public Post(com.mojang.blaze3d.platform.Window window, net.minecraft.client.gui.GuiGraphics guiGraphics, float partialTick) {
            super(window, guiGraphics, partialTick);
        }
    }
}
