// Stand-in for Forge's ScreenEvent: screen events this mod subscribes to.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Carries its screen. */
public class ScreenEvent extends Event {
    private final net.minecraft.client.gui.screens.Screen screen;

    public ScreenEvent(net.minecraft.client.gui.screens.Screen screen) {
        this.screen = screen;
    }

    public net.minecraft.client.gui.screens.Screen getScreen() {
        return screen;
    }

    /** A screen is about to open in place of the current one; the new one can be changed, cancelling keeps the old. */
    @Cancelable
    public static class Opening extends ScreenEvent {
        private final net.minecraft.client.gui.screens.Screen currentScreen;
        private net.minecraft.client.gui.screens.Screen newScreen;

        public Opening(net.minecraft.client.gui.screens.Screen currentScreen, net.minecraft.client.gui.screens.Screen screen) {
            super(screen);
            this.currentScreen = currentScreen;
            this.newScreen = screen;
        }

        public net.minecraft.client.gui.screens.Screen getCurrentScreen() {
            return currentScreen;
        }

        public net.minecraft.client.gui.screens.Screen getNewScreen() {
            return newScreen;
        }

        public void setNewScreen(net.minecraft.client.gui.screens.Screen newScreen) {
            this.newScreen = newScreen;
        }
    }
}
