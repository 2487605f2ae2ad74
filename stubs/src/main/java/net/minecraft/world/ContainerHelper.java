// Stand-in for Minecraft's ContainerHelper: only the members this mod calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Saves and loads a list of stacks under the key "Items", each with its "Slot" byte. */
public final class ContainerHelper {
    private ContainerHelper() {}

    /** saveAllItems. */
    public static net.minecraft.nbt.CompoundTag m_18973_(net.minecraft.nbt.CompoundTag tag,
            net.minecraft.core.NonNullList<ItemStack> items) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (int i = 0; i < items.size(); i++) {
            ItemStack s = items.get(i);
            if (s.m_41619_()) continue;
            net.minecraft.nbt.CompoundTag one = new net.minecraft.nbt.CompoundTag();
            one.m_128344_("Slot", (byte) i);
            s.m_41739_(one);
            list.add(one);
        }
        tag.m_128365_("Items", list);
        return tag;
    }

    /** loadAllItems. */
    public static void m_18980_(net.minecraft.nbt.CompoundTag tag, net.minecraft.core.NonNullList<ItemStack> items) {
        net.minecraft.nbt.ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            net.minecraft.nbt.CompoundTag one = list.m_128728_(i);
            int slot = one.m_128445_("Slot") & 255;
            if (slot < items.size()) items.set(slot, ItemStack.m_41712_(one));
        }
    }
}
