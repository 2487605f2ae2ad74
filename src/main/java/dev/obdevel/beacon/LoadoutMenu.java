/*
 * Builds a Loadout Station screen with a pack of armor, offhand and nine stacks, a nine-slot coin
 * column, a 27-slot locker that cannot take items, nine hidden slots that sync each coin slot's
 * kind, and the player inventory. The server build wraps the machine's shelf and locker, while the
 * client build uses empty containers that sync fills. A small data block carries page, selection,
 * active slot, busy flag, cooldown and two supply counts. Button ids route through one handler
 * that validates the player, acts, then refreshes the data block. Making a coin checks the kit
 * size first, then pays the fee, and only then clears the pack.
 */
package dev.obdevel.beacon;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The Loadout Station menu. A page toggle flips between the carried pack and
 * the read-only locker; banked coins sit in their own column beside both.
 */
final class LoadoutMenu extends AbstractContainerMenu {
    static final int W = 408, H = 240;

    // visual coordinates
    static final int INV_X = 238, INV_Y = 148, ROW_A = 42, ROW_B = 62;
    static final int LOCKER_Y = 42, OFFHAND_X = 316, MAKE_X = 340;
    static final int WARD_X = 150, WARD_W = 80, COIN_X = 165, COIN_Y = 44, COIN_ROW = 20;

    // button ids
    static final int MAKE = 0, SET_ACTIVE = 1, PRINT = 2, FORGET = 3, PAGE = 4;
    /**
     * Selection buttons use ids 10 to 18, so id 13 selects slot 3; the handler tests this range
     * before the switch.
     */
    static final int SELECT = 10; // + slot index

    // container index blocks
    static final int PACK = 0, COINS = 14, LOCKER = 23, KINDS = 50, INV = 59;

    /**
     * Indices into the seven-entry data block that both constructors allocate.
     */
    static final int D_SELECTED = 0, D_ACTIVE = 1, D_PAGE = 2, D_BUSY = 3, D_COOLDOWN = 4;
    static final int D_PLATING = 5, D_ARDENT = 6; // supply counts, refreshed by the server

    /**
     * Ordered FEET, LEGS, CHEST, HEAD so that pack indices 0 to 3 pick those pieces.
     */
    private static final EquipmentSlot[] ARMOR =
            {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};

    final BlockPos anchor;
    /**
     * Fixed for the menu's lifetime, so every branch on machine == null is also a server/client
     * split.
     */
    final LoadoutData.Machine machine; // null on the client
    final Player player;
    /**
     * Belongs to this menu alone, so stacks not made into a coin must be handed back on close.
     */
    final SimpleContainer pack = new SimpleContainer(LoadoutRules.KIT);
    final Container coins, locker, kinds;
    final ContainerData data;

    private int ticks;

    /** Server side, backed by the machine's real shelf and locker. */
    LoadoutMenu(int id, Inventory inv, LoadoutData.Machine machine) {
        this(id, inv, machine, machine.anchor, machine.shelf, machine.locker,
                new Kinds(machine), new net.minecraft.world.inventory.SimpleContainerData(7));
    }

    private LoadoutMenu(int id, Inventory inv, LoadoutData.Machine machine, BlockPos anchor,
                        Container coins, Container locker, Container kinds, ContainerData data) {
        super(ObdeVel.LOADOUT_MENU.get(), id);
        this.machine = machine;
        this.anchor = anchor;
        this.player = inv.f_35978_;
        this.coins = coins;
        this.locker = locker;
        this.kinds = kinds;
        this.data = data;

        // ---- CARRYING: four armor slots, offhand, nine stacks
        for (int i = 0; i < 4; i++) {
            // Reversed so the leftmost armor slot (i = 0) holds pack index 3 and the rightmost
            // holds index 0.
            final int kit = 3 - i;
            m_38897_(new PackSlot(pack, kit, INV_X + i * 18, ROW_A) {
                @Override public int m_6641_() { return 1; }

                @Override
                public boolean m_5857_(ItemStack s) {
                    // The PackSlot check runs first, so coins are refused here before any equip
                    // test.
                    return super.m_5857_(s) && s.canEquip(ARMOR[m_150661_()], LoadoutMenu.this.player);
                }
            });
        }
        m_38897_(new PackSlot(pack, 4, OFFHAND_X, ROW_A));
        for (int i = 0; i < 9; i++) m_38897_(new PackSlot(pack, 5 + i, INV_X + i * 18, ROW_B));

        // ---- BANKED COINS
        for (int i = 0; i < 9; i++) {
            m_38897_(new Slot(coins, i, COIN_X, COIN_Y + i * COIN_ROW) {
                @Override public boolean m_5857_(ItemStack s) {
                    return acceptsCoin(m_150661_(), s);
                }
                @Override public int m_6641_() { return 16; }
            });
        }

        // ---- SUPPLY LOCKER: read-only
        for (int i = 0; i < 27; i++) {
            // Column is i % 9 and row is i / 9, so locker index 13 lands at column 4, row 1.
            m_38897_(new Slot(locker, i, INV_X + i % 9 * 18, LOCKER_Y + i / 9 * 18) {
                @Override public boolean m_6659_() { return page() == 1; }
                @Override public boolean m_5857_(ItemStack s) { return false; }
            });
        }

        // ---- KIND PREVIEW: hidden slots that only sync each coin slot's kind
        for (int i = 0; i < 9; i++) {
            // Placed far off screen and never active; they exist only so each coin slot's kind
            // reaches the client through normal slot sync.
            m_38897_(new Slot(kinds, i, -10000, -10000) {
                @Override public boolean m_6659_() { return false; }
                @Override public boolean m_5857_(ItemStack s) { return false; }
                @Override public boolean m_8010_(Player p) { return false; }
            });
        }

        // ---- player inventory layout under the gear panel
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                m_38897_(new Slot(inv, 9 + r * 9 + c, INV_X + c * 18, INV_Y + r * 18));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c, INV_X + c * 18, INV_Y + 58));

        m_38884_(data);

        // Only the server build runs this; opening makes the active loadout the selected one, then
        // fills the rest of the data block.
        if (machine != null && player instanceof ServerPlayer sp) {
            var d = LoadoutData.get(sp.m_284548_());
            data.m_8050_(D_ACTIVE, d.players.active(sp.m_20148_()));
            data.m_8050_(D_SELECTED, d.players.active(sp.m_20148_())); // opening = selecting
            refresh(sp);
        }
    }

    /** Reads each coin slot's kind from the machine. */
    private static final class Kinds extends SimpleContainer {
        final LoadoutData.Machine m;

        Kinds(LoadoutData.Machine m) {
            super(9);
            this.m = m;
        }

        /**
         * Reads the machine live on every call, so the synced kinds follow machine changes without
         * being stored here.
         */
        @Override public ItemStack m_8020_(int i) { return m.kind(i); }
    }

    /** Client-side shell for decoding the server's open packet. */
    static LoadoutMenu client(int id, Inventory inv, FriendlyByteBuf buf) {
        // The anchor is the only value read from the buffer; coins, locker and kinds start empty
        // until the server syncs them.
        return new LoadoutMenu(id, inv, null, buf.m_130135_(),
                new SimpleContainer(9), new SimpleContainer(27), new SimpleContainer(9),
                new net.minecraft.world.inventory.SimpleContainerData(7));
    }

    // ---- page-aware slot base: active only on the pack page
    private class PackSlot extends Slot {
        PackSlot(Container c, int i, int x, int y) { super(c, i, x, y); }
        @Override public boolean m_6659_() { return page() == 0; }
        @Override public boolean m_5857_(ItemStack s) {
            return !s.m_150930_(ObdeVel.LOADOUT_COIN.get()); // coins never go in the pack
        }
    }

    // ---- snapshot fields, synced through the ContainerData
    int page() { return data.m_6413_(D_PAGE); }
    int selected() { return data.m_6413_(D_SELECTED); }
    int active() { return data.m_6413_(D_ACTIVE); }
    boolean busy() { return data.m_6413_(D_BUSY) != 0; }
    int cooldown() { return data.m_6413_(D_COOLDOWN); }

    ItemStack kind(int i) { return kinds.m_8020_(i); }

    /**
     * A non-coin stack is refused before either branch.
     */
    boolean acceptsCoin(int i, ItemStack s) {
        if (!s.m_150930_(ObdeVel.LOADOUT_COIN.get())) return false;
        // The client cannot see the machine and falls back to the preview below: an empty synced
        // kind accepts any coin, otherwise the coin must pass ItemStack.m_150942_ against that
        // kind.
        if (machine != null) return machine.accepts(i, s); // authority decides
        ItemStack kind = kind(i);
        return kind.m_41619_() || ItemStack.m_150942_(kind, s); // optimistic preview
    }

    @Override
    public boolean m_6875_(Player p) {
        // On the client machine is null, so this returns false there; the server also needs the
        // anchor to match and the player's level to be the machine's dimension.
        if (!(!p.m_5833_() && machine != null && machine.placed && machine.anchor.equals(anchor)
                && p.m_9236_() instanceof ServerLevel level && level.m_46472_() == machine.dimension)) return false;
        if (BaseZone.problem(level, anchor) != null) return false;
        // Fails if the zone reports a problem, if the distance check exceeds 100.0, or while
        // LoadoutPrint says the player is holding.
        return p.m_20238_(anchor.m_252807_()) <= 100.0 && !LoadoutPrint.holding(p);
    }

    @Override
    public void m_6877_(Player p) {
        super.m_6877_(p);
        // hand the carried pack back to the player
        if (p instanceof ServerPlayer) {
            // Only on the server, so the client copy of the pack never gives items.
            m_150411_(p, pack);
        }
    }

    @Override
    public void m_38946_() {
        // refresh the snapshot every tenth broadcast
        if (machine != null && player instanceof ServerPlayer sp && ++ticks % 10 == 0) refresh(sp);
        super.m_38946_();
    }

    private void refresh(ServerPlayer sp) {
        var d = LoadoutData.get(sp.m_284548_());
        var w = Supply.at(sp, anchor);
        data.m_8050_(D_ACTIVE, d.players.active(sp.m_20148_()));
        data.m_8050_(D_BUSY, LoadoutPrint.at(machine.id) != null ? 1 : 0);
        // Each synced value is capped at Short.MAX_VALUE, so a count of 40000 reads as 32767 on
        // the client.
        data.m_8050_(D_COOLDOWN, Math.min(Short.MAX_VALUE, LoadoutRules.secondsLeft(
                d.players.readyAt(sp.m_20148_()), sp.f_8924_.m_129783_().m_46467_())));
        data.m_8050_(D_PLATING, Math.min(Short.MAX_VALUE, Supply.count(w, ObdeVel.PLATING.get())));
        data.m_8050_(D_ARDENT, Math.min(Short.MAX_VALUE, Supply.count(w, ObdeVel.ARDENT_ENERGY.get())));
    }

    @Override
    public boolean m_6366_(Player p, int id) {
        // Rejects clicks from the client build and whenever the same validity check used for
        // staying open fails.
        if (!(p instanceof ServerPlayer sp) || machine == null || !m_6875_(p)) return false;
        var d = LoadoutData.get(sp.m_284548_());
        if (id >= SELECT && id < SELECT + 9) {
            // Returns without refresh, since only the selection changes.
            data.m_8050_(D_SELECTED, id - SELECT);
            return true;
        }
        switch (id) {
            case MAKE -> make(sp);
            case SET_ACTIVE -> {
                d.players.setActive(sp.m_20148_(), selected());
                d.m_77762_();
                data.m_8050_(D_ACTIVE, selected());
                // Slot numbers in messages are one-based, so selected slot 0 is reported as 1.
                LoadoutPrint.say(sp, "active_set", ChatFormatting.AQUA, selected() + 1);
            }
            case PRINT -> LoadoutPrint.request(sp, machine, selected());
            case FORGET -> {
                if (machine.forget(selected())) LoadoutPrint.say(sp, "forgot", ChatFormatting.AQUA, selected() + 1);
                else LoadoutPrint.say(sp, "forget_full", ChatFormatting.RED, selected() + 1);
            }
            // Toggles between 0 (pack page) and 1 (locker page), which switches which slot group
            // is active.
            case PAGE -> data.m_8050_(D_PAGE, page() == 0 ? 1 : 0);
            default -> { return false; }
        }
        refresh(sp);
        return true;
    }

    /** MAKE: pack the carried stacks into a coin and pay the fee. */
    private void make(ServerPlayer sp) {
        List<ItemStack> kit = new ArrayList<>();
        for (int i = 0; i < LoadoutRules.KIT; i++) kit.add(pack.m_8020_(i));
        // The size check runs before payment, so an oversize kit is refused without charging the
        // fee.
        String problem = LoadoutCoin.problem(kit, LoadoutCoin.limitBytes());
        if (problem != null) {
            LoadoutPrint.say(sp, "coin." + problem, ChatFormatting.RED, DefenseConfig.LOADOUT_KIT_LIMIT_KB.get());
            sp.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 0.6f, 1.2f);
            return;
        }
        ItemStack coin = LoadoutCoin.create(kit);
        var w = Supply.at(sp, anchor);
        var costs = Economy.coinFee();
        // If payment fails the pack is left untouched, so the player keeps the stacks and can
        // retry.
        if (!InventoryPayment.commit(w, costs, coin)) {
            sp.m_5661_(Component.m_237113_(InventoryPayment.failure(w, costs)).m_130940_(ChatFormatting.RED), true);
            sp.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 0.6f, 1.2f);
            return;
        }
        // Cleared only after the coin is paid for, since the coin now holds these stacks.
        pack.m_6211_();
        LoadoutPrint.say(sp, "coin.made", ChatFormatting.GREEN, LoadoutRules.kitItems(coin.m_41783_()));
        sp.m_6330_(SoundEvents.f_11671_, SoundSource.BLOCKS, 0.5f, 1.6f);
        sp.m_6330_(SoundEvents.f_11937_, SoundSource.BLOCKS, 0.3f, 1.4f);
        LogUtils.getLogger().info("[Loadout Station] {} made a coin of {} stacks ({} bytes)",
                sp.m_36316_().getName(), LoadoutRules.kitItems(coin.m_41783_()),
                LoadoutRules.bytes(coin.m_41783_()));
    }

    @Override
    public ItemStack m_7648_(Player p, int index) {
        // Out-of-range indices and empty or locked slots yield an empty result instead of moving
        // anything.
        if (index < 0 || index >= f_38839_.size()) return ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_() || !slot.m_8010_(p)) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // Every index below 59 belongs to this menu's containers, so those stacks go to the player
        // inventory range 59..94.
        if (index < INV) {
            // from our containers: into the player inventory
            if (!m_38903_(stack, INV, INV + 36, true)) return ItemStack.f_41583_;
        } else {
            boolean ok;
            // A coin goes to the selected coin slot first; if that fails, any slot from 14 to 22
            // is tried.
            if (stack.m_150930_(ObdeVel.LOADOUT_COIN.get())) {
                ok = m_38903_(stack, COINS + selected(), COINS + selected() + 1, false)
                        || m_38903_(stack, COINS, LOCKER, false); // try the selected coin slot first
            } else if (page() == 0) {
                // armor slots first, then the pack row, then the offhand
                ok = m_38903_(stack, 0, 4, false)
                        || m_38903_(stack, 5, COINS, false)
                        || m_38903_(stack, 4, 5, false);
            } else ok = false;
            if (!ok) return ItemStack.f_41583_;
        }
        // An emptied source slot is reset to empty; a partial move only marks the slot changed,
        // and the caller gets the original copy.
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
        return copy;
    }
}
