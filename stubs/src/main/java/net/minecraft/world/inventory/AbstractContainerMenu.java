// Stand-in for Minecraft's AbstractContainerMenu: only the members this mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * A menu: slots that read and write their containers, synced int values, and the stack the
 * player carries on the cursor. Changes are reported to a synchronizer when one is set.
 */
public abstract class AbstractContainerMenu {
    /** The slots, in the order they were added. */
    public final List<Slot> f_38839_ = new ArrayList<>();
    /** The id of this open menu. */
    public final int f_38840_;

    private final MenuType<?> menuType;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    /** getType. */
    public MenuType<?> m_6772_() { return menuType; }

    /** addSlot: gives the slot its menu index and adds it. */
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        lastSlots.add(ItemStack.f_41583_);
        return slot;
    }

    /** addDataSlot. */
    protected DataSlot m_38895_(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    /** addDataSlots: one data slot per value of the container data. */
    protected void m_38884_(ContainerData data) {
        for (int i = 0; i < data.m_6499_(); i++) m_38895_(DataSlot.m_39403_(data, i));
    }

    /** getSlot. */
    public Slot m_38853_(int index) { return f_38839_.get(index); }

    /** stillValid. */
    public abstract boolean m_6875_(net.minecraft.world.entity.player.Player player);

    /** quickMoveStack: the shift-click move of a slot's stack. */
    public abstract ItemStack m_7648_(net.minecraft.world.entity.player.Player player, int index);

    /** clickMenuButton: a button of the screen was pressed; nothing by default. */
    public boolean m_6366_(net.minecraft.world.entity.player.Player player, int id) { return false; }

    /** getCarried. */
    public ItemStack m_142621_() { return carried; }

    /** setCarried. */
    public void m_142503_(ItemStack stack) { this.carried = stack; }

    /** setSynchronizer: where changes go from broadcastChanges. */
    public void m_150416_(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        m_182423_();
    }

    /** broadcastChanges: reports changed slots and data values to the synchronizer. */
    public void m_38946_() {
        // Minecraft also syncs the carried stack here; this stub sends it only from
        // broadcastFullState.
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack now = f_38839_.get(i).m_7993_();
            if (!ItemStack.m_41728_(lastSlots.get(i), now)) {
                ItemStack copy = now.m_41777_();
                lastSlots.set(i, copy);
                if (synchronizer != null) synchronizer.m_142074_(this, i, copy.m_41777_());
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot d = dataSlots.get(i);
            if (d.m_39409_() && synchronizer != null) synchronizer.m_142145_(this, i, d.m_6501_());
        }
    }

    /** broadcastFullState: reports every slot, the carried stack and every data value. */
    public void m_182423_() {
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack copy = f_38839_.get(i).m_7993_().m_41777_();
            lastSlots.set(i, copy);
            if (synchronizer != null) synchronizer.m_142074_(this, i, copy.m_41777_());
        }
        if (synchronizer != null) synchronizer.m_142529_(this, carried.m_41777_());
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot d = dataSlots.get(i);
            d.m_39409_();
            if (synchronizer != null) synchronizer.m_142145_(this, i, d.m_6501_());
        }
    }

    /** setItem: the client copy receives a slot's stack. */
    public void m_182406_(int slot, int stateId, ItemStack stack) {
        if (slot >= 0 && slot < f_38839_.size()) f_38839_.get(slot).m_5852_(stack);
    }

    /** setData: the client copy receives a data value. */
    public void m_7511_(int id, int value) {
        if (id >= 0 && id < dataSlots.size()) dataSlots.get(id).m_6422_(value);
    }

    /**
     * moveItemStackTo: merges the stack into slots start..end-1 (backwards when reverse), first
     * into matching stacks, then into empty slots. True if anything moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41753_()) {
            for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
                ItemStack in = slot.m_7993_();
                if (!in.m_41619_() && ItemStack.m_150942_(stack, in)) {
                    int max = slot.m_5866_(stack);
                    int n = Math.min(stack.m_41613_(), max - in.m_41613_());
                    if (n > 0) {
                        stack.m_41774_(n);
                        in.m_41769_(n);
                        slot.m_6654_();
                        moved = true;
                    }
                }
            }
        }
        // Minecraft fills only the first empty slot that fits and then stops; this keeps filling
        // empty slots until the stack is gone, and never calls setChanged for them.
        for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
            Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
            if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                int n = Math.min(stack.m_41613_(), slot.m_5866_(stack));
                slot.m_5852_(stack.m_41620_(n));
                moved = true;
            }
        }
        return moved;
    }

    /**
     * clicked: PICKUP takes, places or swaps with the carried stack (right button moves half or
     * one), QUICK_MOVE runs quickMoveStack, SWAP swaps with a hotbar slot, THROW drops from the
     * slot. Other kinds do nothing.
     */
    public void m_150399_(int slotId, int button, ClickType type, net.minecraft.world.entity.player.Player player) {
        // Out-of-range ids, -999 included, do nothing here; Minecraft drops the carried stack on
        // -999 and also handles CLONE, PICKUP_ALL and QUICK_CRAFT.
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        switch (type) {
            case PICKUP -> pickup(slot, button, player);
            case QUICK_MOVE -> {
                if (!slot.m_8010_(player)) return;
                ItemStack moved = m_7648_(player, slotId);
                while (!moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved)) {
                    moved = m_7648_(player, slotId);
                }
            }
            case SWAP -> {
                // Unlike Minecraft, button 40, the offhand, is refused here.
                if (button < 0 || button >= 9) return;
                net.minecraft.world.entity.player.Inventory inv = player.m_150109_();
                ItemStack hotbar = inv.m_8020_(button);
                ItemStack inSlot = slot.m_7993_();
                if (!inSlot.m_41619_() && !slot.m_8010_(player)) return;
                if (!hotbar.m_41619_() && !slot.m_5857_(hotbar)) return;
                inv.m_6836_(button, inSlot);
                slot.m_5852_(hotbar);
                if (!inSlot.m_41619_()) slot.m_142406_(player, inSlot);
            }
            case THROW -> {
                if (!carried.m_41619_() || !slot.m_8010_(player)) return;
                ItemStack taken = slot.m_6201_(button == 0 ? 1 : slot.m_7993_().m_41613_());
                if (!taken.m_41619_()) {
                    slot.m_142406_(player, taken);
                    player.m_36176_(taken, true);
                }
            }
            default -> { }
        }
    }

    private void pickup(Slot slot, int button, net.minecraft.world.entity.player.Player player) {
        ItemStack inSlot = slot.m_7993_();
        ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
        // The item in the slot may take over the click (e.g. fitting something into it).
        if (!inSlot.m_41619_() && inSlot.m_41720_().m_142305_(inSlot, carried, slot, action, player, carriedAccess())) return;
        if (carried.m_41619_()) {
            if (inSlot.m_41619_() || !slot.m_8010_(player)) return;
            int n = button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
            ItemStack taken = slot.m_6201_(n);
            carried = taken;
            slot.m_142406_(player, taken);
        } else if (slot.m_5857_(carried)) {
            if (inSlot.m_41619_() || ItemStack.m_150942_(inSlot, carried)) {
                carried = slot.m_150656_(carried, button == 0 ? carried.m_41613_() : 1);
                if (carried.m_41619_()) carried = ItemStack.f_41583_;
            } else if (slot.m_8010_(player) && carried.m_41613_() <= slot.m_5866_(carried)) {
                ItemStack old = inSlot;
                slot.m_5852_(carried);
                carried = old;
                slot.m_142406_(player, old);
            }
        }
    }

    /** clearContainer: every stack of the container goes back to the player's inventory, or is dropped. */
    protected void m_150411_(net.minecraft.world.entity.player.Player player, net.minecraft.world.Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8016_(i);
            if (stack.m_41619_()) continue;
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
    }

    /** The carried stack as a slot the items can read and write. */
    private net.minecraft.world.entity.SlotAccess carriedAccess() {
        return new net.minecraft.world.entity.SlotAccess() {
            @Override public ItemStack m_142196_() { return carried; }
            @Override public boolean m_142104_(ItemStack stack) {
                carried = stack;
                return true;
            }
        };
    }

    /** removed: the carried stack goes back to the player's inventory, or is dropped. */
    public void m_6877_(net.minecraft.world.entity.player.Player player) {
        if (!carried.m_41619_()) {
            ItemStack back = carried;
            carried = ItemStack.f_41583_;
            if (!player.m_150109_().m_36054_(back)) player.m_36176_(back, false);
        }
    }
}
