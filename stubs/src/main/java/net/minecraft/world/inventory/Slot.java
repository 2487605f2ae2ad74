// Stand-in for Minecraft's Slot: only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/** A menu slot that reads and writes one slot of a container. */
public class Slot {
    /** The index in the container. */
    private final int slot;
    /** The container the slot reads and writes. */
    public final net.minecraft.world.Container f_40218_;
    /** The index in the menu's slot list, set by addSlot. */
    public int f_40219_;
    /** Screen position. */
    public final int f_40220_;
    public final int f_40221_;

    public Slot(net.minecraft.world.Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    /** getContainerSlot. */
    public int m_150661_() { return slot; }

    /** getItem. */
    public ItemStack m_7993_() { return f_40218_.m_8020_(slot); }

    /** hasItem. */
    public boolean m_6657_() { return !m_7993_().m_41619_(); }

    /** set: writes the stack and marks the slot changed. */
    public void m_5852_(ItemStack stack) {
        f_40218_.m_6836_(slot, stack);
        m_6654_();
    }

    /** setByPlayer. */
    public void m_269060_(ItemStack stack) { m_5852_(stack); }

    /** setChanged. */
    public void m_6654_() { f_40218_.m_6596_(); }

    /** mayPlace. */
    public boolean m_5857_(ItemStack stack) { return true; }

    /** mayPickup. */
    public boolean m_8010_(net.minecraft.world.entity.player.Player player) { return true; }

    /** isActive. */
    public boolean m_6659_() { return true; }

    /** getMaxStackSize. */
    public int m_6641_() { return f_40218_.m_6893_(); }

    /** getMaxStackSize for a stack. */
    public int m_5866_(ItemStack stack) { return Math.min(m_6641_(), stack.m_41741_()); }

    /** remove: splits off up to amount items from the container slot. */
    public ItemStack m_6201_(int amount) { return f_40218_.m_7407_(slot, amount); }

    /** onTake. */
    public void m_142406_(net.minecraft.world.entity.player.Player player, ItemStack stack) { m_6654_(); }

    /** allowModification: whether the player may both take from and place into the slot. */
    public boolean m_150651_(net.minecraft.world.entity.player.Player player) {
        return m_8010_(player) && m_5857_(m_7993_());
    }

    /**
     * safeInsert: places as much of the stack as the slot takes; returns what is left (the
     * given stack, shrunk).
     */
    public ItemStack m_150656_(ItemStack stack, int amount) {
        if (stack.m_41619_() || !m_5857_(stack)) return stack;
        ItemStack in = m_7993_();
        int n = Math.min(Math.min(amount, stack.m_41613_()), m_5866_(stack) - in.m_41613_());
        if (n <= 0) return stack;
        if (in.m_41619_()) {
            m_269060_(stack.m_41620_(n));
        } else if (ItemStack.m_150942_(in, stack)) {
            stack.m_41774_(n);
            in.m_41769_(n);
            m_269060_(in);
        }
        return stack;
    }
}
