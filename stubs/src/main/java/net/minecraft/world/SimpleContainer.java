// Stand-in for Minecraft's SimpleContainer: only the members this mod calls.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A container that holds its stacks in a list and tells its listeners about changes. */
public class SimpleContainer implements Container {
    private final int size;
    /** The slots; never null, empty slots hold ItemStack.EMPTY. */
    private final net.minecraft.core.NonNullList<ItemStack> items;
    private List<ContainerListener> listeners;

    public SimpleContainer(int size) {
        this.size = size;
        this.items = net.minecraft.core.NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    /** addListener. */
    public void m_19164_(ContainerListener listener) {
        if (listeners == null) listeners = new ArrayList<>();
        listeners.add(listener);
    }

    @Override public int m_6643_() { return size; }

    @Override
    public boolean m_7983_() {
        for (ItemStack s : items) if (!s.m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        if (slot < 0 || slot >= size || items.get(slot).m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack out = items.get(slot).m_41620_(amount);
        if (items.get(slot).m_41619_()) items.set(slot, ItemStack.f_41583_);
        if (!out.m_41619_()) m_6596_();
        return out;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        if (slot < 0 || slot >= size) return ItemStack.f_41583_;
        ItemStack out = items.get(slot);
        items.set(slot, ItemStack.f_41583_);
        return out;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 0 || slot >= size) return;
        items.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }

    /**
     * addItem: merges the stack into matching stacks, then into empty slots; returns what did not
     * fit (ItemStack.EMPTY when all of it went in).
     */
    public ItemStack m_19173_(ItemStack stack) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack rest = stack.m_41777_();
        for (int i = 0; i < size && !rest.m_41619_(); i++) {
            ItemStack in = items.get(i);
            if (!in.m_41619_() && ItemStack.m_150942_(in, rest)) {
                int limit = Math.min(m_6893_(), in.m_41741_());
                int move = Math.min(rest.m_41613_(), limit - in.m_41613_());
                if (move > 0) {
                    in.m_41769_(move);
                    rest.m_41774_(move);
                    m_6596_();
                }
            }
        }
        // Spreads the remainder over several empty slots, each taking at most min(64, the item's
        // max stack size); Minecraft's SimpleContainer instead puts the whole remainder into the
        // first empty slot and stops.
        for (int i = 0; i < size && !rest.m_41619_(); i++) {
            if (items.get(i).m_41619_()) {
                int limit = Math.min(m_6893_(), rest.m_41741_());
                items.set(i, rest.m_41620_(limit));
                m_6596_();
            }
        }
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }

    /** canAddItem: whether at least part of the stack would fit. */
    public boolean m_19183_(ItemStack stack) {
        for (ItemStack in : items) {
            if (in.m_41619_()) return true;
            if (ItemStack.m_150942_(in, stack) && in.m_41613_() < Math.min(m_6893_(), in.m_41741_())) return true;
        }
        return false;
    }

    @Override
    public void m_6596_() {
        if (listeners != null) for (ContainerListener l : new ArrayList<>(listeners)) l.m_5757_(this);
    }

    @Override
    public boolean m_6542_(net.minecraft.world.entity.player.Player player) { return true; }

    @Override
    public void m_6211_() {
        for (int i = 0; i < size; i++) items.set(i, ItemStack.f_41583_);
        m_6596_();
    }

    /** fromTag: empties the container, then adds every stack saved in the list. */
    public void m_7797_(net.minecraft.nbt.ListTag list) {
        // Empties the slots without notifying listeners, unlike Minecraft's fromTag, which calls
        // clearContent and so setChanged; loading an empty list here therefore notifies no
        // listener.
        for (int i = 0; i < size; i++) items.set(i, ItemStack.f_41583_);
        for (int i = 0; i < list.size(); i++) {
            ItemStack s = ItemStack.m_41712_(list.m_128728_(i));
            if (!s.m_41619_()) m_19173_(s);
        }
    }

    /** createTag: one compound per non-empty stack. */
    public net.minecraft.nbt.ListTag m_7927_() {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (ItemStack s : items) {
            if (!s.m_41619_()) list.add(s.m_41739_(new net.minecraft.nbt.CompoundTag()));
        }
        return list;
    }
}
