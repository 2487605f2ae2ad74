// Stand-in for Minecraft's PauseScreen: only the members this mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** The in-game pause menu. */
public class PauseScreen extends Screen {
    public PauseScreen(boolean showMenu) {
        super(Component.m_237115_(showMenu ? "menu.game" : "menu.paused"));
    }
}
