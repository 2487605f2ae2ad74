/*
 * Backs the drone pad screen on both sides. On the server, the storage grid reads through to the
 * pad's stored items one page at a time, and each update first recomputes the counters that the
 * data slots carry to the client. On the client, the constructor fills the grid with a plain
 * container and reads positions, cost lines and death rows from the opening buffer, in the order
 * writeOpening writes them. Button ids choose a tab, turn the storage page or run a purchase
 * action, and the action's result code is published with a serial.
 */
package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/// The drone pad screen: a strip of tabs over a paged view of the pad's
/// storage and the player's inventory. State shown by the screen is synced
/// through data slots; actions arrive as button clicks.
final class DronePadMenu extends AbstractContainerMenu {
    // Tab ids, also sent as button ids.
    static final int STORAGE = 0, RECOVERY = 1, SWEEPER = 2, PACKAGE = 3,
            ARM = 4, DEPLOYER = 5, CORES = 6, TABS = 7;

    // Other button ids: storage paging and the actions.
    static final int PREV = 10, NEXT = 11, BUY = 20, SWITCH = 21,
            BUY_SUPPORT = 22, RECHARGE = 23;

    // Result codes of the last action, synced to the open screen.
    static final int BOUGHT = 1, SHORT = 2, ROOM = 3, NO_DEATHS = 4,
            FLYING = 5, OWNED = 6, SWEEPER_ON = 7, SWEEPER_OFF = 8,
            NOT_OWNED = 9, GONE = 10, SENT = 11, CHARGED = 12,
            FULL = 13, NO_CORES = 14;

    // Screen size and slot grid origins.
    static final int W = 214, H = 281;
    static final int SLOT_X = 39, SLOT_Y = 43, INV_X = 39, INV_Y = 198;

    final BlockPos pos;
    final Player player;
    final Container page;
    /**
     * These data slots are registered in this order in the constructor, and each value is kept at
     * or below Short.MAX_VALUE before it is set.
     */
    private final DataSlot tab = DataSlot.m_39401_();
    private final DataSlot pageNo = DataSlot.m_39401_();
    private final DataSlot used = DataSlot.m_39401_();
    private final DataSlot waiting = DataSlot.m_39401_();
    private final DataSlot result = DataSlot.m_39401_();
    private final DataSlot serial = DataSlot.m_39401_();
    private final DataSlot sweeper = DataSlot.m_39401_();
    private final DataSlot recovery = DataSlot.m_39401_();
    private final DataSlot deaths = DataSlot.m_39401_();
    private final DataSlot recharge = DataSlot.m_39401_();
    private final DataSlot infected = DataSlot.m_39401_();
    private final DataSlot cores = DataSlot.m_39401_();
    /**
     * Counts down only while the cores tab is shown; at zero or below, the next update refreshes
     * the core readouts. It starts at 0, so the first update on that tab refreshes at once.
     */
    private int coreCheck;
    /// Recent deaths of the player, read once from the opening payload on
    /// the client.
    final List<DeathRow> deathRows = new ArrayList<>();
    /// Cost lines keyed by tab ("1" to "6") plus "support", sent once when
    /// the menu opens.
    final CompoundTag costs;

    /**
     * minutes is what DroneRules.minutesLeft returned when the menu opened; it is not updated
     * after that.
     */
    record DeathRow(String dimension, BlockPos pos, int minutes) {}

    /// Server-side constructor.
    DronePadMenu(int id, Inventory inv, BlockPos pos) {
        // A null page makes the shared constructor build a PageView and seed the data slots from
        // the server state.
        this(id, inv, pos, null, new CompoundTag());
    }

    private DronePadMenu(int id, Inventory inv, BlockPos pos, Container clientPage, CompoundTag cost) {
        super(ObdeVel.DRONE_PAD_MENU.get(), id);
        this.pos = pos;
        this.player = inv.f_35978_;
        costs = cost;
        // Client-side the storage grid is a plain container; server-side it
        // reads through to the pad's storage.
        page = clientPage != null ? clientPage : new PageView();
        // Menu slots 0 to 53 are the storage grid, six rows of nine, 18 pixels apart. Slot index
        // column + row * 9 gives row 1, column 2 as index 11.
        for (int row = 0; row < 6; row++)
            for (int column = 0; column < 9; column++)
                m_38897_(new StorageSlot(page, column + row * 9,
                        SLOT_X + column * 18, SLOT_Y + row * 18));
        // Menu slots 54 to 80 are the main inventory, which uses inventory indices 9 to 35.
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                m_38897_(new Slot(inv, column + row * 9 + 9,
                        INV_X + column * 18, INV_Y + row * 18));
        // Menu slots 81 to 89 are the hotbar, which uses inventory indices 0 to 8.
        for (int column = 0; column < 9; column++)
            m_38897_(new Slot(inv, column, INV_X + column * 18, INV_Y + 58));
        for (DataSlot slot : new DataSlot[] { tab, pageNo, used, waiting, result, serial,
                sweeper, recovery, deaths, recharge, infected, cores }) m_38895_(slot);
        // Only the server has world data, so only the server sets the initial values.
        if (clientPage == null) reach();
    }

    /// Client-side constructor, reading what writeOpening wrote.
    static DronePadMenu client(int id, Inventory inv, FriendlyByteBuf buf) {
        // Reads must follow the order writeOpening uses: position, cost tag, death count, and then
        // for each death its dimension, position and minutes.
        BlockPos pos = buf.m_130135_();
        CompoundTag costs = buf.m_130260_();
        DronePadMenu menu = new DronePadMenu(id, inv, pos, new SimpleContainer(DroneRules.PAGE),
                costs == null ? new CompoundTag() : costs);
        int deaths = buf.m_130242_();
        // Java evaluates the constructor arguments left to right, so each row reads its string,
        // then its position, then its minutes. No more than DroneRules.MAX_DEATHS rows are kept.
        for (int index = 0; index < deaths && index < DroneRules.MAX_DEATHS; index++)
            menu.deathRows.add(new DeathRow(buf.m_130277_(), buf.m_130135_(), buf.m_130242_()));
        return menu;
    }

    static void writeOpening(FriendlyByteBuf buf, ServerPlayer player, BlockPos pos) {
        buf.m_130064_(pos);
        buf.m_130079_(costTags(player, pos));
        DroneData data = DroneData.get(player.m_284548_());
        // Uses the game time of the server's overworld level, as reach does, so minutesLeft and
        // recent are measured against one clock.
        long time = player.f_8924_.m_129783_().m_46467_();
        List<DroneData.Death> deaths = data.recent(player.m_20148_(), time);
        buf.m_130130_(deaths.size());
        for (DroneData.Death death : deaths) {
            buf.m_130070_(death.dimension.m_135782_().toString());
            buf.m_130064_(death.pos);
            buf.m_130130_(DroneRules.minutesLeft(death.at, time));
        }
    }

    static CompoundTag costTags(ServerPlayer player, BlockPos pos) {
        Supply.Where where = Supply.at(player, pos);
        CompoundTag tab = new CompoundTag();
        // Only tabs 1 to 6 get a key. The storage tab, 0, has no cost.
        for (int t = 1; t < TABS; t++)
            tab.m_128365_(String.valueOf(t), WeaponPlatform.costTags(where, Drones.costs(t)));
        // The support core cost under its own key.
        tab.m_128365_("support", WeaponPlatform.costTags(where, Economy.supportCore()));
        return tab;
    }

    int tab() { return tab.m_6501_(); }
    int page() { return pageNo.m_6501_(); }
    int used() { return used.m_6501_(); }
    int waiting() { return waiting.m_6501_(); }
    int result() { return result.m_6501_(); }
    int serial() { return serial.m_6501_(); }
    int sweeper() { return sweeper.m_6501_(); }
    int recovery() { return recovery.m_6501_(); }
    int deaths() { return deaths.m_6501_(); }
    int recharge() { return recharge.m_6501_(); }
    int infected() { return infected.m_6501_(); }
    int cores() { return cores.m_6501_(); }

    /**
     * Reads a list of compound tags (tag type 10). A missing key gives an empty list.
     */
    ListTag costs(int tab) { return costs.m_128437_(String.valueOf(tab), 10); }

    ListTag supportCosts() { return costs.m_128437_("support", 10); }

    /**
     * Recomputes the synced counters from the player's DroneData. It does nothing on the client,
     * where the player is not a ServerPlayer.
     */
    private void reach() {
        if (!(player instanceof ServerPlayer sp)) return;
        DroneData data = DroneData.get(sp.m_284548_());
        long time = sp.f_8924_.m_129783_().m_46467_();
        used.m_6422_(DronePad.used(data));
        waiting.m_6422_(Math.min(Short.MAX_VALUE, data.waiting.size()));
        // 0 means no sweeper is owned, 1 means owned but off, and 2 means owned and on.
        sweeper.m_6422_(!data.sweeperOwned ? 0 : data.sweeperOn ? 2 : 1);
        // 0 = no recovery running, 1 = "out", 2 = "away", 3 = any other stage.
        DroneData.Recovery run = data.running(sp.m_20148_());
        recovery.m_6422_(run == null ? 0 : switch (run.stage) {
            case "out" -> 1; case "away" -> 2; default -> 3; });
        deaths.m_6422_(data.recent(sp.m_20148_(), time).size());
        // The core readouts are refreshed only every tenth update, and only
        // while the cores tab is shown.
        if (tab() == CORES && coreCheck-- <= 0) {
            coreCheck = 10;
            cores(sp);
        }
    }

    /// The cores tab readouts: the recharge cost, the number of cores held,
    /// and the first allocated amount of the recharge payment plan (the
    /// whole cost in creative).
    private void cores(ServerPlayer sp) {
        // Both the cost and the payment plan are computed here, which is why they run only every
        // few updates on the cores tab.
        int needed = DroneCores.rechargeCost(sp);
        recharge.m_6422_(Math.min(Short.MAX_VALUE, needed));
        cores.m_6422_(Math.min(Short.MAX_VALUE,
                DroneCores.cores(sp, true).size() + DroneCores.cores(sp, false).size()));
        // Set to 0 when nothing is needed. In creative it is the whole cost; otherwise it is the
        // first entry of the plan's allocated array.
        infected.m_6422_(needed <= 0 ? 0 : Math.min(Short.MAX_VALUE,
                sp.m_7500_() ? needed : InventoryPayment.plan(Supply.at(sp, pos),
                        Economy.coreRecharge(needed)).allocated()[0]));
    }

    @Override
    public void m_38946_() {
        // The counters are refreshed before the parent sends changes, so each sync carries the
        // current values.
        reach();
        super.m_38946_();
    }

    /// One page of 54 slots, reading through to the pad's storage on every
    /// access.
    private final class PageView implements Container {
        /**
         * The cast holds because PageView is only built on the server.
         */
        DroneData data() {
            return DroneData.get(((ServerPlayer) player).m_284548_());
        }

        /**
         * Page 2, slot 5 reads storage index 2 * DroneRules.PAGE + 5. Changing pageNo moves every
         * slot of the view at once.
         */
        int base() { return page() * DroneRules.PAGE; }

        public int m_6643_() { return DroneRules.PAGE; }

        /**
         * Checks only the page currently shown, not the whole storage.
         */
        public boolean m_7983_() {
            for (int slot = 0; slot < DroneRules.PAGE; slot++)
                if (!m_8020_(slot).m_41619_()) return false;
            return true;
        }

        public ItemStack m_8020_(int slot) { return data().storage.m_8020_(base() + slot); }

        public ItemStack m_7407_(int slot, int amount) {
            return data().storage.m_7407_(base() + slot, amount);
        }

        public ItemStack m_8016_(int slot) { return data().storage.m_8016_(base() + slot); }

        public void m_6836_(int slot, ItemStack stack) {
            data().storage.m_6836_(base() + slot, stack);
        }

        public void m_6596_() { data().storage.m_6596_(); }

        /**
         * Access is checked by the menu's own validity test, so the view itself accepts any
         * player.
         */
        public boolean m_6542_(Player player) { return true; }

        /**
         * Does nothing, so clearing the view never clears the pad's storage.
         */
        public void m_6211_() {}
    }

    /// A take-only storage slot, active only on the storage tab.
    final class StorageSlot extends Slot {
        StorageSlot(Container page, int slot, int x, int y) { super(page, slot, x, y); }

        /**
         * Players can take items from storage but cannot place them.
         */
        @Override
        public boolean m_5857_(ItemStack stack) { return false; }

        /**
         * On any other tab these slots are inactive, and quick-move also refuses them there.
         */
        @Override
        public boolean m_6659_() { return tab() == STORAGE; }
    }

    @Override
    public boolean m_6875_(Player player) {
        // On the server, the menu stays valid only while this position is the pad that
        // DronePad.working reports, the level is the overworld, and the player is within ten
        // blocks (squared distance 100) of the pad.
        if (!player.m_5833_() && player.m_9236_() instanceof ServerLevel level) {
            BlockPos at = DronePad.working(level);
            return at != null && at.equals(pos) && level.m_46472_() == Level.f_46428_
                    && player.m_20238_(pos.m_252807_()) <= 100.0;
        }
        // The client only checks that the player is not a spectator.
        return !player.m_5833_();
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Every button first checks validity, so a pad that stopped working or moved rejects all
        // actions.
        if (!(player instanceof ServerPlayer sp) || !m_6875_(player)) return false;
        if (id >= 0 && id < TABS) {
            tab.m_6422_(id);
            // Refresh the core readouts on the next update.
            coreCheck = 0;
            m_38946_();
            return true;
        }
        if (id == PREV || id == NEXT) {
            // On page 0, PREV gives -1 and the click is rejected; the same happens for NEXT on the
            // last page.
            int next = page() + (id == NEXT ? 1 : -1);
            if (next < 0 || next >= DroneRules.PAGES) return false;
            pageNo.m_6422_(next);
            m_38946_();
            return true;
        }
        // Each action returns one of the result codes above. 0 stands for an unknown button and is
        // not published.
        int code = switch (id) {
            case BUY -> Drones.buy(sp, pos, tab());
            case SWITCH -> Drones.toggleSweeper(sp);
            case BUY_SUPPORT -> Drones.buyCore(sp, pos, false);
            case RECHARGE -> Drones.recharge(sp, pos);
            default -> 0;
        };
        // Reset even when no action ran, so the next update on the cores tab shows fresh figures.
        coreCheck = 0;
        if (code == 0) return false;
        result.m_6422_(code);
        // + binds tighter than &, so the serial counts up to 32767 and then wraps to 0. It changes
        // on every action, so the screen can tell when a result code repeats.
        serial.m_6422_(serial.m_6501_() + 1 & 0x7FFF);
        m_38946_();
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        if (index < 0 || index >= f_38839_.size()) return ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        // Only filled storage slots move, and only while the storage tab is shown.
        if (!slot.m_6657_() || index >= DroneRules.PAGE || tab() != STORAGE)
            return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        // The true flag fills the target range from its end, so the hotbar is tried first. If
        // nothing moved, the empty stack is returned.
        if (!m_38903_(stack, DroneRules.PAGE, f_38839_.size(), true)) return ItemStack.f_41583_;
        // If the stack is now empty, the slot is cleared; otherwise it is marked changed, so the
        // read-through storage saves the smaller stack.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return original;
    }
}
