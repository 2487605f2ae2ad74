// Stand-in for Minecraft's Window: only the members this mod calls.
package com.mojang.blaze3d.platform;

/** The game window: its size scaled for the GUI. */
public final class Window {
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    /** getGuiScaledWidth. */
    public int m_85445_() {
        return guiScaledWidth;
    }

    /** getGuiScaledHeight. */
    public int m_85446_() {
        return guiScaledHeight;
    }

    /** Sets the scaled size (a host resizing the window). */
    public void setGuiScaledSize(int width, int height) {
        this.guiScaledWidth = width;
        this.guiScaledHeight = height;
    }
}
