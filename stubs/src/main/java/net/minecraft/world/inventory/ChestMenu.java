// Stand-in for Minecraft's ChestMenu: only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/** A chest-like menu: rows of nine container slots above the player inventory. */
public class ChestMenu extends AbstractContainerMenu {
    private final net.minecraft.world.Container container;
    private final int containerRows;

    public ChestMenu(MenuType<?> type, int containerId, net.minecraft.world.entity.player.Inventory inventory,
            net.minecraft.world.Container container, int rows) {
        super(type, containerId);
        this.container = container;
        this.containerRows = rows;
        // Minecraft's ChestMenu first checks that the container holds at least rows × 9 slots and
        // throws otherwise; this stub skips that check.
        container.m_5856_(inventory.f_35978_);
        int offset = (rows - 4) * 18;
        for (int row = 0; row < rows; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18 + offset));
        for (int col = 0; col < 9; col++)
            m_38897_(new Slot(inventory, col, 8 + col * 18, 161 + offset));
    }

    @Override
    public boolean m_6875_(net.minecraft.world.entity.player.Player player) { return container.m_6542_(player); }

    /** quickMoveStack: container slots to the inventory and back. */
    @Override
    public ItemStack m_7648_(net.minecraft.world.entity.player.Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        int size = containerRows * 9;
        if (index < size) {
            if (!m_38903_(stack, size, f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (!m_38903_(stack, 0, size, false)) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return original;
    }

    @Override
    public void m_6877_(net.minecraft.world.entity.player.Player player) {
        super.m_6877_(player);
        container.m_5785_(player);
    }
}
