// Stand-in for Forge's SlotItemHandler: a menu slot backed by an item handler.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

/** Reads and writes its item handler's slot instead of a container's. */
public class SlotItemHandler extends net.minecraft.world.inventory.Slot {
    private final IItemHandler itemHandler;
    private final int handlerIndex;

    public SlotItemHandler(IItemHandler itemHandler, int index, int xPosition, int yPosition) {
        super(new net.minecraft.world.SimpleContainer(0), index, xPosition, yPosition);
        this.itemHandler = itemHandler;
        this.handlerIndex = index;
    }

    public IItemHandler getItemHandler() {
        return itemHandler;
    }

    /** mayPlace: the handler accepts the stack in this slot. */
    public boolean m_5857_(ItemStack stack) {
        return !stack.m_41619_() && itemHandler.isItemValid(handlerIndex, stack);
    }

    /** getItem. */
    public ItemStack m_7993_() {
        return itemHandler.getStackInSlot(handlerIndex);
    }

    /** set. */
    public void m_5852_(ItemStack stack) {
        // A handler that is not modifiable ignores the set here; Forge casts and throws
        // ClassCastException.
        if (itemHandler instanceof IItemHandlerModifiable m) m.setStackInSlot(handlerIndex, stack);
        m_6654_();
    }

    /** setChanged. */
    public void m_6654_() {
    }

    /** hasItem. */
    public boolean m_6657_() {
        return !m_7993_().m_41619_();
    }

    /** getMaxStackSize. */
    public int m_6641_() {
        return itemHandler.getSlotLimit(handlerIndex);
    }

    /** mayPickup: something can be taken out. */
    public boolean m_8118_(net.minecraft.world.entity.player.Player player) {
        return !itemHandler.extractItem(handlerIndex, 1, true).m_41619_();
    }

    /** remove: takes up to amount out of the handler. */
    public ItemStack m_6201_(int amount) {
        return itemHandler.extractItem(handlerIndex, amount, false);
    }
}
