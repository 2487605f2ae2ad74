// Stand-in for Minecraft's InventoryMenu: only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/**
 * The player's own inventory menu. Slot order as in the game: 0 craft result, 1-4 crafting grid
 * (a plain 5-slot container here, no recipes), 5-8 armour (head to feet), 9-35 main inventory,
 * 36-44 hotbar, 45 offhand.
 */
public class InventoryMenu extends AbstractContainerMenu {
    private final net.minecraft.world.entity.player.Player owner;

    public InventoryMenu(net.minecraft.world.entity.player.Inventory inventory, boolean active,
            net.minecraft.world.entity.player.Player owner) {
        super(null, 0);
        this.owner = owner;
        net.minecraft.world.SimpleContainer craft = new net.minecraft.world.SimpleContainer(5);
        m_38897_(new Slot(craft, 0, 154, 28));
        for (int i = 0; i < 4; i++) m_38897_(new Slot(craft, 1 + i, 98 + (i % 2) * 18, 18 + (i / 2) * 18));
        for (int i = 0; i < 4; i++) m_38897_(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
        m_38897_(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public boolean m_6875_(net.minecraft.world.entity.player.Player player) { return true; }

    /** quickMoveStack: between the main inventory and the hotbar. */
    @Override
    public ItemStack m_7648_(net.minecraft.world.entity.player.Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        boolean moved;
        // Minecraft also sends armour to a free armour slot and shields to a free offhand; this
        // stub never does.
        if (index >= 9 && index < 36) moved = m_38903_(stack, 36, 45, false);
        else if (index >= 36 && index < 45) moved = m_38903_(stack, 9, 36, false);
        else moved = m_38903_(stack, 9, 45, false);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return original;
    }
}
