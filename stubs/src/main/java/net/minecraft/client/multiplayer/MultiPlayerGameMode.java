// Stand-in for Minecraft's MultiPlayerGameMode: only the members this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;

/** The client's game mode: sends the player's container actions to the server side. */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * handleInventoryButtonClick: presses a menu button. Server and client live in one process
     * here, so a host routes the press to the server player's open menu through {@link #buttonSink}.
     */
    public void m_105208_(int containerId, int buttonId) {
        if (buttonSink != null) buttonSink.press(containerId, buttonId);
    }

    /** Where menu button presses go; a host program sets it. Null drops them. */
    public ButtonSink buttonSink;

    /** Receives menu button presses. */
    @FunctionalInterface
    public interface ButtonSink {
        void press(int containerId, int buttonId);
    }
}
