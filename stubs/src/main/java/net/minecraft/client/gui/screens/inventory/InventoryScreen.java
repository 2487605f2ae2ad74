// Stand-in for Minecraft's InventoryScreen: only the members this mod calls.
package net.minecraft.client.gui.screens.inventory;

import org.joml.Quaternionf;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

/** The player's inventory screen; only its entity preview is used. */
public class InventoryScreen {
    /**
     * Unlike Minecraft's public InventoryScreen, this stub cannot be constructed.
     */
    private InventoryScreen() {}

    /** renderEntityInInventory: draws nothing. */
    public static void m_280432_(GuiGraphics g, int x, int y, int scale, Quaternionf pose, Quaternionf camera,
                                 LivingEntity entity) {
    }
}
