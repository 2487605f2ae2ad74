/*
 * Moves queued reward stacks from CampaignData into its reward box and opens that box to a player
 * as a six-row chest. claim checks that the player is near the planted beacon and that there is
 * something to show, then runs deposit. It then opens a menu over a BoxView that forwards to the
 * same box, so the menu and later deposits share one inventory. A stack that does not fit stays
 * queued at its reduced size, and the next claim tries it again.
 */
package dev.obdevel.beacon;

import java.util.Iterator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

final class RewardCache {

    /** Moves queued rewards into the box, topping up matching stacks before filling empty slots. */
    static void deposit(CampaignData data, Container box) {
        Iterator<CompoundTag> iterator = data.rewards.iterator();
        while (iterator.hasNext()) {
            CompoundTag entry = iterator.next();
            ItemStack stack = ItemStack.m_41712_(entry);
            // Pass 0 only tops up non-empty slots holding a matching item, pass 1 only fills empty
            // slots, and both stop once the stack is used up. For example, with a limit of 64, 40
            // queued items put 14 into a matching slot of 50 and the other 26 into the first empty
            // slot.
            for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
                for (int slot = 0; slot < box.m_6643_() && !stack.m_41619_(); slot++) {
                    ItemStack existing = box.m_8020_(slot);
                    if (pass == 0 && existing.m_41619_() || pass == 1 && !existing.m_41619_()) {
                        continue;
                    }
                    if (pass == 0 && !ItemStack.m_150942_(existing, stack)) {
                        continue;
                    }
                    // Room is bounded by both the box limit and the item's own maximum size; for
                    // an empty slot the existing count is 0.
                    int limit = Math.min(box.m_6893_(), stack.m_41741_());
                    int room = limit - existing.m_41613_();
                    if (room > 0) {
                        int moved = Math.min(room, stack.m_41613_());
                        // A copy is written so the slot does not share the queued stack, which is
                        // shrunk next.
                        ItemStack copy = stack.m_41777_();
                        copy.m_41764_(existing.m_41613_() + moved);
                        box.m_6836_(slot, copy);
                        stack.m_41774_(moved);
                    }
                }
            }
            if (stack.m_41619_()) {
                iterator.remove();
            } else {
                // The leftover count is written back into the same tag, so the remainder keeps its
                // place in the queue.
                entry.m_128391_(stack.m_41739_(new CompoundTag()));
            }
        }
        // The box change and the campaign data dirty flag are each marked once, after every entry
        // has been handled.
        box.m_6596_();
        data.m_77762_();
    }

    static String claim(ServerPlayer player, CampaignData data) {
        if (!data.installed() || !ObdeVel.near(player, data)) {
            return "Stand near your planted beacon to collect rewards.";
        }
        // The chest still opens with an empty queue if the box holds items.
        if (data.rewards.isEmpty() && data.rewardBox.m_7983_()) {
            return "No queued rewards. Win a wave or raid first.";
        }
        deposit(data, data.rewardBox);
        player.m_5893_(new SimpleMenuProvider(
                (id, inventory, menuPlayer) -> new ChestMenu(MenuType.f_39962_, id, inventory, new BoxView(data, menuPlayer), 6),
                Component.m_237115_("gui.eternal_defense.rewards.box")));
        // The count is of queued entries, and each entry may be a partial stack.
        return data.rewards.isEmpty()
                ? "Beacon reward chest opened. All rewards deposited."
                : "Beacon chest full: " + data.rewards.size() + " stacks remain queued. Empty it, then collect again.";
    }

    /** Large-chest view onto the campaign's reward box that marks the campaign data dirty on every change. */
    static final class BoxView implements Container {
        private final CampaignData d;
        private final Player player;

        BoxView(CampaignData d, Player player) {
            this.d = d;
            this.player = player;
        }

        private SimpleContainer box() { return d.rewardBox; }
        /**
         * Reports 54 slots to match the six-row ChestMenu built in claim.
         */
        public int m_6643_() { return 54; }
        public boolean m_7983_() { return box().m_7983_(); }
        public ItemStack m_8020_(int index) { return box().m_8020_(index); }
        public ItemStack m_7407_(int index, int amount) { ItemStack stack = box().m_7407_(index, amount); d.m_77762_(); return stack; }
        public ItemStack m_8016_(int index) { ItemStack stack = box().m_8016_(index); d.m_77762_(); return stack; }
        public void m_6836_(int index, ItemStack stack) { box().m_6836_(index, stack); d.m_77762_(); }
        public void m_6596_() { d.m_77762_(); }
        public boolean m_6542_(Player interactor) {
            // The menu stays valid only while a beacon is installed, with the distance measured
            // from the beacon block's centre.
            return d.installed() && interactor.m_20275_(d.beacon.m_123341_() + .5, d.beacon.m_123342_() + .5, d.beacon.m_123343_() + .5) <= 144.0;
        }
        public void m_6211_() { box().m_6211_(); d.m_77762_(); }
    }
}
