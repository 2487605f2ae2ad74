// Stand-in for Forge's InvWrapper: an item handler over a Container.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemHandlerHelper;

/** Each container slot is a handler slot; changes mark the container changed. */
public class InvWrapper implements IItemHandlerModifiable {
    /**
     * Two wrappers of the same container are not equal here, whereas Forge's InvWrapper compares
     * them by their container.
     */
    private final net.minecraft.world.Container inv;

    public InvWrapper(net.minecraft.world.Container inv) {
        this.inv = inv;
    }

    public net.minecraft.world.Container getInv() {
        return inv;
    }

    @Override
    public int getSlots() {
        return inv.m_6643_();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv.m_8020_(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        if (!inv.m_7013_(slot, stack)) return stack;
        ItemStack inSlot = inv.m_8020_(slot);
        int limit = Math.min(getSlotLimit(slot), stack.m_41741_());
        if (!inSlot.m_41619_()) {
            if (!ItemHandlerHelper.canItemStacksStack(stack, inSlot)) return stack;
            limit -= inSlot.m_41613_();
        }
        if (limit <= 0) return stack;
        int moved = Math.min(limit, stack.m_41613_());
        if (!simulate) {
            if (inSlot.m_41619_()) {
                inv.m_6836_(slot, ItemHandlerHelper.copyStackWithSize(stack, moved));
            } else {
                ItemStack grown = inSlot.m_41777_();
                grown.m_41769_(moved);
                inv.m_6836_(slot, grown);
            }
            inv.m_6596_();
        }
        return moved == stack.m_41613_() ? ItemStack.f_41583_ : ItemHandlerHelper.copyStackWithSize(stack, stack.m_41613_() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount == 0) return ItemStack.f_41583_;
        ItemStack inSlot = inv.m_8020_(slot);
        if (inSlot.m_41619_()) return ItemStack.f_41583_;
        int taken = Math.min(amount, inSlot.m_41613_());
        if (!simulate) {
            // A shrunk copy is written back with setItem, whereas Forge's wrapper calls the
            // container's removeItem, so a container's own removeItem logic does not run here.
            ItemStack left = inSlot.m_41777_();
            left.m_41774_(taken);
            inv.m_6836_(slot, left.m_41619_() ? ItemStack.f_41583_ : left);
            inv.m_6596_();
        }
        return ItemHandlerHelper.copyStackWithSize(inSlot, taken);
    }

    @Override
    public int getSlotLimit(int slot) {
        return inv.m_6893_();
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return inv.m_7013_(slot, stack);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        inv.m_6836_(slot, stack);
    }
}
