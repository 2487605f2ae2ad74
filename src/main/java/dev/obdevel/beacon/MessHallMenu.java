package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The Mess Hall's menu: the hall's eight-slot ingredient pantry over the player's inventory, and
 * the buttons that pick the meal mode and effects, cook, and buy the next Mk. A normal meal comes
 * out as a sandwich for the player; a stew goes into the first empty linked cook pot. The chosen
 * effects, the mode and the last refusal go to the screen in data slots.
 */
final class MessHallMenu extends AbstractContainerMenu {
    /** Pantry grid: four columns, two rows. */
    static final int PANTRY_X = 53, PANTRY_Y = 20, PANTRY_COLS = 4;
    /** Player inventory top row and hotbar. */
    static final int INV_Y = 84, HOT_Y = 142;
    /** Buttons: normal mode, stew mode, upgrade, clear the chosen effects, cook, effect toggles from EFFECT on. */
    static final int MODE_NORMAL = 0, MODE_STEW = 1, UPGRADE = 2, CLEAR = 3, COOK = 4, EFFECT = 10;
    /** Menu slots below this index are the pantry's. */
    static final int PLAYER_START = 8;
    /** Refusals in the refused slot, by their {@code gui.eternal_defense.meal.refused.*} keys' order: pantry, pots, mode. */
    static final List<String> REFUSALS = List.of("", "pantry", "pots", "mode");

    /** The pantry: the hall's own on the server, a synced copy on the client. */
    final Container ingredients;
    /** The hall's position. */
    final BlockPos pos;
    /** The hall's Mk when the menu opened. */
    final int mk;
    /** The hall on the server; null in the client's copy. */
    final MessHall.HallEntity hall;
    /** The chosen effects, one bit per effect by ordinal, and the mode, 1 in stew mode; synced to the screen. */
    final DataSlot chosen = DataSlot.m_39401_(), stew = DataSlot.m_39401_();
    /** The last refusal (an index of {@link #REFUSALS}) and a count of refusals, so a repeated one shows again. */
    final DataSlot refused = DataSlot.m_39401_(), serial = DataSlot.m_39401_();

    /** On the server {@code ingredients} is the hall's own pantry, so slot edits change the hall. */
    MessHallMenu(int id, Inventory inv, Container ingredients, BlockPos pos, int mk, MessHall.HallEntity hall) {
        // The type must be the one registered with client as its factory, or the client builds a
        // different menu for this id.
        super(ObdeVel.MESS_HALL_MENU.get(), id);
        this.ingredients = ingredients;
        this.pos = pos;
        this.mk = mk;
        this.hall = hall;
        // The pantry takes menu indices 0 to 7, ahead of the player's slots, which PLAYER_START
        // and shift-click rely on. For example, pantry slot 5 is column 1, row 1, at x 53 + 18 =
        // 71 and y 20 + 18 = 38.
        for (int i = 0; i < 8; i++)
            m_38897_(new Slot(ingredients, i, PANTRY_X + (i % PANTRY_COLS) * 18, PANTRY_Y + (i / PANTRY_COLS) * 18) {
                /** The pantry takes food only. */
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return stack.m_41614_();
                }
            });
        // Main inventory slots 9 to 35 in three rows, then the hotbar, slots 0 to 8.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(inv, 9 + row * 9 + col, 8 + col * 18, INV_Y + row * 18));
        // The hotbar is added last, at menu indices 35 to 43, after the main inventory at 8 to 34.
        // A reversed shift-click into the player therefore fills the hotbar's end first.
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inv, col, 8 + col * 18, HOT_Y));
        // Server and client both build the menu through this constructor, so the four slots
        // register in the same order. Each synced value then lands in the matching field.
        for (DataSlot d : new DataSlot[] { chosen, stew, refused, serial }) m_38895_(d);
    }

    /** Sends the hall's chosen effects and mode with the other changes (the server's copy only). */
    @Override
    public void m_38946_() {
        // The client's copy has no hall, and there these slots only receive what the server sends.
        if (hall != null) {
            int bits = 0;
            // There is one bit per ordinal. For example, HEARTY and STURDY give 1 | 4 = 5.
            for (MealRules.Effect e : hall.order) bits |= 1 << e.ordinal();
            chosen.m_6422_(bits);
            stew.m_6422_(hall.stewMode ? 1 : 0);
        }
        // The values are set before the broadcast, so they go out with this round of changes
        // rather than the next.
        super.m_38946_();
    }

    /** Reports refusal {@code why} (one of {@link #REFUSALS}) to the screen; always false, as the button changed nothing. */
    private boolean refuse(String why) {
        // Index 0, the empty entry, is never reported here. It only stands for "no refusal yet".
        refused.m_6422_(REFUSALS.indexOf(why));
        // Addition binds tighter than &, so this is (serial + 1) & 32767. The serial wraps from
        // 32767 back to 0 and never goes negative, and the screen's first-frame value of -1 can
        // never match it.
        serial.m_6422_(serial.m_6501_() + 1 & Short.MAX_VALUE);
        return false;
    }

    /** The client's copy: an empty pantry that the server syncs, the position and the Mk from the screen data. */
    static MessHallMenu client(int id, Inventory inv, FriendlyByteBuf buf) {
        // The position is read before the Mk, so the server must write them in that order. With no
        // hall, this copy never counts as valid.
        return new MessHallMenu(id, inv, new SimpleContainer(8), buf.m_130135_(), buf.m_130242_(), null);
    }

    /**
     * Open while the player is no spectator, the same hall still stands loaded at the position,
     * the zone has no problem there and the player is within 8 blocks of its centre.
     */
    @Override
    public boolean m_6875_(Player p) {
        // The position is checked as loaded before its block entity is read. The distance is
        // compared squared: 64 is 8 blocks from the centre.
        return !p.m_5833_()
                && hall != null
                && p.m_9236_().m_46805_(pos)
                && p.m_9236_().m_7702_(pos) == hall
                && BaseZone.problem(p.m_9236_(), pos) == null
                && p.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64;
    }

    /** A button, on the server only and while the menu is valid; false when it changed nothing. */
    @Override
    public boolean m_6366_(Player p, int button) {
        // Validity is checked again for every click, so a hall broken, swapped or left since
        // opening takes no buttons. On a client the button always returns false.
        if (!m_6875_(p) || !(p instanceof ServerPlayer sp)) return false;
        switch (button) {
            case MODE_NORMAL, MODE_STEW -> {
                // A tier without stews stays in normal mode whatever is asked.
                hall.setMode(button == MODE_STEW);
                // The refusal is recorded only when the hall kept the other mode. Asking for the
                // mode it already has counts as a change.
                return hall.stewMode == (button == MODE_STEW) || refuse("mode");
            }
            case UPGRADE -> {
                // The upgrade's own result is returned, and it records no refusal in this menu.
                return hall.upgrade(sp);
            }
            case CLEAR -> {
                // Clearing always reports a change, even when nothing was chosen.
                hall.setOrder(EnumSet.noneOf(MealRules.Effect.class));
                return true;
            }
            case COOK -> {
                return cook(sp);
            }
            default -> {
                MealRules.Effect[] all = MealRules.Effect.values();
                // Only buttons 10 to 12 map to effects, by ordinal. Buttons 5 to 9, and anything
                // at or past 10 plus the effect count, change nothing.
                if (button < EFFECT || button >= EFFECT + all.length) return false;
                return toggle(all[button - EFFECT]);
            }
        }
    }

    /** Removes a chosen effect, or adds it while the mode has room (two normally, three in a stew). */
    private boolean toggle(MealRules.Effect effect) {
        // A fresh set keeps hall.order from changing except through setOrder. As an EnumSet, it
        // holds effects in ordinal order, not the order they were picked.
        EnumSet<MealRules.Effect> next = EnumSet.noneOf(MealRules.Effect.class);
        next.addAll(hall.order);
        if (!next.remove(effect)) {
            // A full set refuses quietly: false, with no refusal message for the screen. Switching
            // mode does not trim effects already chosen.
            if (next.size() >= MealRules.effects(hall.stewMode)) return false;
            next.add(effect);
        }
        hall.setOrder(next);
        return true;
    }

    /**
     * Cooks one meal of the chosen effects (the default one when none is chosen), each at level I
     * and lasting {@link MealRules#DURATION}. It takes one ingredient from each of the first filled
     * pantry slots, one slot per effect (two effects need two filled slots), and only once the
     * meal has somewhere to go: a stew needs an empty linked pot.
     */
    private boolean cook(ServerPlayer sp) {
        // The chosen effects are copied once, so the meal and the ingredient count below use the
        // same list.
        List<MealRules.Effect> effects = hall.explicitOrder() ? List.copyOf(hall.order) : List.of(MealRules.Effect.DEFAULT);
        List<Integer> used = new ArrayList<>();
        // Slots are scanned by index, and the scan stops once there are enough. For example, two
        // effects with slots 0, 3 and 6 filled use slots 0 and 3 and leave 6.
        for (int i = 0; i < ingredients.m_6643_() && used.size() < effects.size() * MealRules.INGREDIENTS_PER_EFFECT; i++)
            if (!ingredients.m_8020_(i).m_41619_()) used.add(i);
        // The refusal comes before any meal is made or any item taken.
        if (used.size() < effects.size() * MealRules.INGREDIENTS_PER_EFFECT) return refuse("pantry");
        List<MealData.Bonus> bonuses = new ArrayList<>();
        for (MealRules.Effect e : effects) bonuses.add(new MealData.Bonus(e, 0));
        MealData meal = new MealData(bonuses, MealRules.DURATION, hall.stewMode);
        if (hall.stewMode) {
            CookPot.PotEntity pot = hall.pots().stream().filter(CookPot.PotEntity::empty).findFirst().orElse(null);
            // The stew goes into the first empty pot in the order pots() gives. A refused fill
            // also ends here, with nothing taken.
            if (pot == null || !pot.fill(hall, meal)) return refuse("pots");
        } else {
            // give drops whatever does not fit, so a normal meal always counts as made.
            ObdeVel.give(sp, PreparedSandwich.create(meal));
        }
        // The ingredients go only once the meal is made.
        for (int slot : used) ingredients.m_7407_(slot, 1);
        return true;
    }

    /** Shift-click: pantry to the player (hotbar end first), food from the player into the pantry. */
    @Override
    public ItemStack m_7648_(Player p, int index) {
        // An empty result tells the caller that nothing moved.
        if (index < 0 || index >= f_38839_.size()) return ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        if (index < PLAYER_START) {
            // The reversed fill starts from the last index, the hotbar's end.
            if (!m_38903_(stack, PLAYER_START, f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (!stack.m_41614_() || !m_38903_(stack, 0, PLAYER_START, false)) {
            return ItemStack.f_41583_;
        }
        // A drained slot is set to empty. Otherwise it is only marked changed, so the partial move
        // is sent.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        slot.m_142406_(p, stack);
        // The copy from before the move is returned, not the remainder.
        return copy;
    }
}
