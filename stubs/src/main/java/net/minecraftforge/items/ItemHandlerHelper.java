// Stand-in for Forge's ItemHandlerHelper: only the helpers this mod calls.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

/** Stack comparisons and inserting across all slots. */
public class ItemHandlerHelper {
    /** Puts the stack into the handler's slots in order; answers what did not fit. */
    public static ItemStack insertItem(IItemHandler dest, ItemStack stack, boolean simulate) {
        if (dest == null || stack.m_41619_()) return stack;
        for (int i = 0; i < dest.getSlots(); i++) {
            stack = dest.insertItem(i, stack, simulate);
            if (stack.m_41619_()) return ItemStack.f_41583_;
        }
        return stack;
    }

    /** Like insertItem, but fills slots holding the same item first. */
    public static ItemStack insertItemStacked(IItemHandler inventory, ItemStack stack, boolean simulate) {
        if (inventory == null || stack.m_41619_()) return stack;
        for (int i = 0; i < inventory.getSlots(); i++) {
            if (canItemStacksStack(inventory.getStackInSlot(i), stack)) {
                stack = inventory.insertItem(i, stack, simulate);
                if (stack.m_41619_()) return ItemStack.f_41583_;
            }
        }
        for (int i = 0; i < inventory.getSlots(); i++) {
            if (inventory.getStackInSlot(i).m_41619_()) {
                stack = inventory.insertItem(i, stack, simulate);
                if (stack.m_41619_()) return ItemStack.f_41583_;
            }
        }
        return stack;
    }

    /** Same item and same tag, and neither empty. */
    public static boolean canItemStacksStack(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_()) return false;
        // No capability comparison here, unlike Forge, which also requires areCapsCompatible.
        return ItemStack.m_150942_(a, b);
    }

    public static ItemStack copyStackWithSize(ItemStack itemStack, int size) {
        if (size == 0) return ItemStack.f_41583_;
        ItemStack copy = itemStack.m_41777_();
        copy.m_41764_(size);
        return copy;
    }
}
