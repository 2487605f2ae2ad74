// Stand-in for Minecraft's ContainerScreen: the plain screen of the generic chest menus (9xN); the mod names it not.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

/** A chest's screen: its rows of slots above the player's inventory, sized to the menu's rows. */
public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
    public ContainerScreen(ChestMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The menu's slots past the player's 36 are the chest's rows of nine.
        int rows = (menu.f_38839_.size() - 36) / 9;
        this.f_97727_ = 114 + rows * 18;
        this.f_97731_ = f_97727_ - 94;
    }

    /** render: the container, then the hovered slot's tooltip. */
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        super.m_88315_(g, mx, my, partial);
        m_280072_(g, mx, my);
    }

    /** renderBg: the chest's picture, which draws nothing. */
    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
    }
}
