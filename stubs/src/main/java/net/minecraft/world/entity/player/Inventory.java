// Stand-in for Minecraft's Inventory: only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * A player's items: 36 main slots (0-8 the hotbar), 4 armour slots (feet to head) and the
 * offhand. As a container, slots 0-35 are the main list, 36-39 armour and 40 the offhand.
 */
public class Inventory implements net.minecraft.world.Container {
    /** Main slots. */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    /** Armour slots, feet to head. */
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    /** The offhand slot. */
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    /** Mapped names of the same lists. */
    public final NonNullList<ItemStack> items = f_35974_, offhand = f_35976_;
    /** The selected hotbar slot. */
    public int f_35977_;
    /** The owner. */
    public final Player f_35978_;
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    /**
     * Puts the stack into the inventory: first onto matching stacks, then into empty main slots.
     * The stack shrinks by what went in; true when all of it went in.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack here = f_35974_.get(i);
            // Fills main slots in order here; Minecraft's tries the selected slot and the offhand
            // first.
            if (!here.m_41619_() && ItemStack.m_150942_(here, stack) && here.m_41753_()) {
                int room = Math.min(here.m_41741_(), m_6893_()) - here.m_41613_();
                int moved = Math.min(room, stack.m_41613_());
                if (moved > 0) {
                    here.m_41769_(moved);
                    stack.m_41774_(moved);
                }
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.m_41777_());
                stack.m_41764_(0);
            }
        }
        m_6596_();
        return stack.m_41619_();
    }

    private NonNullList<ItemStack> listOf(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return list;
            slot -= list.size();
        }
        return null;
    }

    private int indexOf(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return slot;
            slot -= list.size();
        }
        return -1;
    }

    @Override
    public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }

    @Override
    public boolean m_7983_() {
        for (NonNullList<ItemStack> list : compartments)
            for (ItemStack s : list) if (!s.m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        NonNullList<ItemStack> list = listOf(slot);
        return list == null ? ItemStack.f_41583_ : list.get(indexOf(slot));
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        NonNullList<ItemStack> list = listOf(slot);
        if (list == null) return ItemStack.f_41583_;
        ItemStack here = list.get(indexOf(slot));
        if (here.m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack out = here.m_41620_(amount);
        if (here.m_41619_()) list.set(indexOf(slot), ItemStack.f_41583_);
        m_6596_();
        return out;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        NonNullList<ItemStack> list = listOf(slot);
        if (list == null) return ItemStack.f_41583_;
        ItemStack here = list.get(indexOf(slot));
        list.set(indexOf(slot), ItemStack.f_41583_);
        return here;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        NonNullList<ItemStack> list = listOf(slot);
        if (list != null) list.set(indexOf(slot), stack);
    }

    /**
     * No change counter here, unlike Minecraft's.
     */
    @Override
    public void m_6596_() { }

    /**
     * Minecraft's fails for a removed owner and needs the asker within 8 blocks; here the owner
     * always passes.
     */
    @Override
    public boolean m_6542_(Player player) { return player == f_35978_ || !f_35978_.m_213877_(); }

    @Override
    public void m_6211_() {
        for (NonNullList<ItemStack> list : compartments)
            for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.f_41583_);
    }
}
