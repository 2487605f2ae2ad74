/*
 * Holds 36 item stacks in a fixed array and runs the constructor's callback through m_6596_
 * whenever a slot is set or split or the whole grid is cleared; m_8016_ and clearQuietly change
 * slots without running it.
 */
package dev.obdevel.beacon;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A plain 36-slot container that reports every change to a callback.
 */
final class GridContainer implements Container {

    /**
     * Every slot starts as the empty stack, and m_8016_, clearQuietly and m_6211_ reset slots to
     * it.
     */
    final ItemStack[] items = new ItemStack[36];
    /**
     * May be null, in which case m_6596_ does nothing.
     */
    final Runnable changed;

    GridContainer(Runnable changed) {
        Arrays.fill(items, ItemStack.f_41583_);
        this.changed = changed;
    }

    @Override public int m_6643_() { return items.length; }

    @Override
    public boolean m_7983_() {
        for (ItemStack s : items) if (!s.m_41619_()) return false;
        return true;
    }

    @Override public ItemStack m_8020_(int slot) { return items[slot]; }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack out = items[slot].m_41620_(amount);
        // Only a non-empty result notifies, so taking from an empty slot or asking for zero fires
        // nothing.
        if (!out.m_41619_()) m_6596_();
        return out;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack out = items[slot];
        // Takes the stack out without calling m_6596_.
        items[slot] = ItemStack.f_41583_;
        return out;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items[slot] = stack;
        m_6596_();
    }

    @Override public void m_6596_() { if (changed != null) changed.run(); }
    @Override public boolean m_6542_(Player p) { return true; }

    /** Empties every slot without notifying the callback. */
    void clearQuietly() { Arrays.fill(items, ItemStack.f_41583_); }

    @Override
    public void m_6211_() {
        Arrays.fill(items, ItemStack.f_41583_);
        m_6596_();
    }
}
