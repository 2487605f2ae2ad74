package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Paying a bill of {@link WeaponPlatform.Cost}s from the player's main inventory and offhand and,
 * where the {@link Supply.Where} allows, from the working Logistics Hubs. The cheapest split is
 * found by {@link SupplyRules#allocate}: the player's own stacks go first, then the nearest hub.
 */
final class InventoryPayment {
    private InventoryPayment() {}

    /**
     * A payment worked out on copies. {@code allocated} is what each cost line could be given (the
     * full count when {@code payable}); {@code inventory} is the main inventory followed by the
     * offhand as they would be after paying; {@code borrowed} is the hub stock lent to the payment,
     * shrunk by what it pays.
     */
    record Plan(boolean payable, int[] allocated, List<ItemStack> inventory, List<Supply.Borrowed> borrowed) {}

    /** Works out how the bill would be paid, touching nothing. */
    static Plan plan(Supply.Where where, List<WeaponPlatform.Cost> costs) {
        Inventory inv = where.player().m_150109_();
        // Working copies: the main inventory first, the offhand after it. Armour slots never pay.
        ArrayList<ItemStack> slots = new ArrayList<>();
        // Copies, so planning never changes the real slots.
        for (ItemStack s : inv.f_35974_) slots.add(s.m_41777_());
        for (ItemStack s : inv.f_35976_) slots.add(s.m_41777_());
        // Only hub stock that some line of the bill takes is borrowed.
        List<Supply.Borrowed> borrowed = Supply.borrow(where,
                stack -> costs.stream().anyMatch(c -> c.ingredient().test(stack)));

        // The sources: every occupied slot, then every borrowed hub stock.
        ArrayList<ItemStack> sources = new ArrayList<>();
        ArrayList<Integer> tiers = new ArrayList<>();
        for (ItemStack s : slots) {
            // Empty slots give nothing, but their copies stay in {@code slots} so {@code fit} can
            // still fill them.
            if (s.m_41619_()) continue;
            sources.add(s);
            // The player's own stacks cost nothing to draw, so they are drained before any hub.
            tiers.add(0);
        }
        // Hubs come nearest first; each hub gets the next tier, so a nearer hub is drawn first.
        Map<HubData.Hub, Integer> rank = new HashMap<>();
        for (Supply.Borrowed b : borrowed) {
            // Sources are the same stack objects as in {@code slots} and {@code borrowed}, so
            // shrinking a source shrinks those.
            sources.add(b.stack);
            // The size is read before the new hub is put in, so hubs met in the order A, A, B get
            // tiers 1, 1, 2, behind the player's 0.
            tiers.add(rank.computeIfAbsent(b.hub, h -> rank.size() + 1));
        }

        int n = sources.size();
        int[] supply = new int[n];
        int[] tier = new int[n];
        int[] demand = new int[costs.size()];
        // accepts[s][c]: whether source s may pay cost line c.
        boolean[][] accepts = new boolean[n][costs.size()];
        for (int s = 0; s < n; s++) {
            supply[s] = sources.get(s).m_41613_();
            tier[s] = tiers.get(s);
            for (int c = 0; c < costs.size(); c++) accepts[s][c] = costs.get(c).ingredient().test(sources.get(s));
        }
        for (int c = 0; c < costs.size(); c++) demand[c] = costs.get(c).count();
        SupplyRules.Allocation a = SupplyRules.allocate(supply, tier, demand, accepts);
        // The copies are shrunk by what each source gives, so inventory() shows the slots after paying.
        for (int s = 0; s < n; s++) {
            int taken = a.from(s);
            if (taken > 0) sources.get(s).m_41774_(taken);
        }
        // A drained copy is replaced by the shared empty stack.
        for (int i = 0; i < slots.size(); i++) if (slots.get(i).m_41619_()) slots.set(i, ItemStack.f_41583_);
        // got() holds each line's count even when the bill cannot be paid; {@code failure} reads
        // it.
        return new Plan(a.payable(), a.got(), slots, borrowed);
    }

    /**
     * Pays the bill and hands over {@code give} (nothing when empty). All or nothing: false, with
     * nothing taken, when the bill cannot be paid or {@code give} does not fit into the main
     * inventory as it is after paying.
     */
    static boolean commit(Supply.Where where, List<WeaponPlatform.Cost> costs, ItemStack give) {
        Plan plan = plan(where, costs);
        if (!plan.payable()) return false;
        ServerPlayer p = where.player();
        Inventory inv = p.m_150109_();
        int main = inv.f_35974_.size();
        // {@code fit} fills the planned main-inventory copies, so writing them back also hands
        // over {@code give}; the offhand never takes it. The copy leaves the caller's stack whole.
        if (!give.m_41619_() && !fit(plan.inventory().subList(0, main), give.m_41777_())) return false;
        // Nothing is written until both checks pass, which keeps the payment all or nothing.
        for (int i = 0; i < main; i++) inv.f_35974_.set(i, plan.inventory().get(i));
        for (int i = 0; i < inv.f_35976_.size(); i++) inv.f_35976_.set(i, plan.inventory().get(main + i));
        // Only now is the hub stock really taken, and the player is told what was drawn.
        Supply.settle(where, plan.borrowed());
        sync(p);
        return true;
    }

    /**
     * Puts {@code stack} into the slots: first onto matching stacks, then into empty slots, as the
     * inventory itself adds. False when some is left over.
     */
    private static boolean fit(List<ItemStack> slots, ItemStack stack) {
        // The stack's own limit caps an empty slot; a merge is capped by the smaller of both
        // limits.
        int limit = stack.m_41741_();
        for (ItemStack s : slots) {
            if (stack.m_41619_()) break;
            if (s.m_41619_() || !ItemHandlerHelper.canItemStacksStack(s, stack)) continue;
            // Room left in the slot: with a limit of 64, 60 there and 10 to add, 4 move.
            int moved = Math.min(stack.m_41613_(), Math.min(limit, s.m_41741_()) - s.m_41613_());
            if (moved <= 0) continue;
            s.m_41769_(moved);
            stack.m_41774_(moved);
        }
        for (int i = 0; i < slots.size() && !stack.m_41619_(); i++) {
            if (!slots.get(i).m_41619_()) continue;
            // Takes at most one full stack into the empty slot and leaves the rest in {@code
            // stack}.
            slots.set(i, stack.m_41620_(Math.min(limit, stack.m_41613_())));
        }
        return stack.m_41619_();
    }

    /**
     * The red line for a failed payment: what is short, e.g. "Missing: 3 Plating, 1 Ardent Energy",
     * or that the inventory has no room when nothing is short.
     */
    static String failure(Supply.Where where, List<WeaponPlatform.Cost> costs) {
        Plan plan = plan(where, costs);
        ArrayList<String> missing = new ArrayList<>();
        for (int c = 0; c < costs.size(); c++) {
            int short_ = costs.get(c).count() - plan.allocated()[c];
            if (short_ <= 0) continue;
            ItemStack[] items = costs.get(c).ingredient().m_43908_();
            // The first listed item names the line; an ingredient listing none shows as "?".
            missing.add(short_ + " " + (items.length == 0 ? "?" : items[0].m_41786_().getString()));
        }
        // Meant for a payment that failed: when every line is covered, room for {@code give} was
        // the cause.
        return missing.isEmpty() ? "No room in your inventory." : "Missing: " + String.join(", ", missing);
    }

    /** Sends the player's changed inventory, and the open menu's slots, to the client now. */
    static void sync(ServerPlayer p) {
        p.m_150109_().m_6596_();
        // The player's own menu and, when another is open, that one too.
        p.f_36095_.m_38946_();
        if (p.f_36096_ != p.f_36095_) p.f_36096_.m_38946_();
    }
}
