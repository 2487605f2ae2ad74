// Stand-in for Minecraft's MenuScreens: only the members this mod calls.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** Which screen opens for which menu type: keeps each registered factory by menu type. */
public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {}

    /** The game's own screens: the plain container screen for the generic chest menus. */
    static {
        // Only chest menus get screens here; Minecraft registers one for every menu type.
        for (MenuType<?> chest : java.util.List.of(MenuType.f_39957_, MenuType.f_39958_, MenuType.f_39959_,
                MenuType.f_39960_, MenuType.f_39962_)) {
            @SuppressWarnings("unchecked")
            MenuType<net.minecraft.world.inventory.ChestMenu> type = (MenuType<net.minecraft.world.inventory.ChestMenu>) chest;
            m_96206_(type, net.minecraft.client.gui.screens.inventory.ContainerScreen::new);
        }
    }

    /** register: the factory for the menu type's screen. */
    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(
            MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        // A duplicate replaces the earlier factory here; Minecraft throws instead.
        SCREENS.put(type, factory);
    }

    /** Builds the screen registered for the menu type over the given client menu; null if none is. */
    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> Screen create(MenuType<?> type, M menu, Inventory inventory,
                                                                  Component title) {
        ScreenConstructor<M, ?> factory = (ScreenConstructor<M, ?>) SCREENS.get(type);
        return factory == null ? null : factory.m_96214_(menu, inventory, title);
    }

    /** Builds the screen registered for the menu type and makes it the game's screen; null if none. */
    public static <M extends AbstractContainerMenu> Screen open(MenuType<?> type, M menu, Inventory inventory,
                                                                Component title) {
        Screen screen = create(type, menu, inventory, title);
        if (screen != null) Minecraft.m_91087_().m_91152_(screen);
        return screen;
    }

    /** Builds a screen for a menu. */
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        /** create. */
        U m_96214_(T menu, Inventory inventory, Component title);
    }
}
