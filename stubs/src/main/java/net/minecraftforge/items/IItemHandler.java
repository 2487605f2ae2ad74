// Stand-in for Forge's IItemHandler: slots of item stacks that can be inserted into and extracted from.
package net.minecraftforge.items;

/** Slots by index; insert answers the remainder, extract what was taken; simulate changes nothing. */
public interface IItemHandler {
    int getSlots();

    net.minecraft.world.item.ItemStack getStackInSlot(int slot);

    net.minecraft.world.item.ItemStack insertItem(int slot, net.minecraft.world.item.ItemStack stack, boolean simulate);

    net.minecraft.world.item.ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, net.minecraft.world.item.ItemStack stack);
}
