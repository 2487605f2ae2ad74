// Stand-in for Minecraft's SimpleMenuProvider: only the members this mod calls.
package net.minecraft.world;

import net.minecraft.world.inventory.MenuConstructor;

/** A menu provider made of a constructor function and a title. */
public final class SimpleMenuProvider implements MenuProvider {
    private final MenuConstructor menuConstructor;
    private final net.minecraft.network.chat.Component title;

    public SimpleMenuProvider(MenuConstructor menuConstructor, net.minecraft.network.chat.Component title) {
        this.menuConstructor = menuConstructor;
        this.title = title;
    }

    @Override
    public net.minecraft.network.chat.Component m_5446_() { return title; }

    @Override
    public net.minecraft.world.inventory.AbstractContainerMenu m_7208_(int containerId,
            net.minecraft.world.entity.player.Inventory inventory,
            net.minecraft.world.entity.player.Player player) {
        return menuConstructor.m_39953_(containerId, inventory, player);
    }
}
