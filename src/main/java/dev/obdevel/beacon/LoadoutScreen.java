/*
 * Draws and drives the client screen for a loadout station, built on a LoadoutMenu whose coins,
 * pack, data and selection fields supply every value shown. Button presses, wardrobe-row clicks
 * and the wrap-around arrows all become numeric ids sent through BeaconNetwork by action(), and
 * the screen does not change the menu itself. update() runs once after the buttons are built and
 * then on each call of the periodic override, recomputing button states and dressing the mannequin
 * from preview(). The background pass paints the whole panel, including labels. The final render
 * pass adds at most one custom tooltip, chosen by a fixed priority.
 */
package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Loadout station screen: a turnable mannequin on the left, the nine-slot wardrobe shelf in the middle and the kit or
 * locker page on the right, above the player inventory.
 */
final class LoadoutScreen extends AbstractContainerScreen<LoadoutMenu> {

    /**
     * Panel size in pixels, and every position below is an offset from the screen's
     * f_97735_/f_97736_ origin.
     */
    static final int W = 408, H = 240;

    static final int BUTTON_Y = 104, BUTTON_GAP = 20;
    /**
     * Closet bounds are shared by drawing, the hover test for the turn tip and the mannequin's
     * press area, so changing them moves all three together.
     */
    static final int CLOSET_X = 8, CLOSET_Y = 28, CLOSET_W = 136, CLOSET_H = 150;
    static final int WARD_X = 150, WARD_W = 80;
    static final int TEXT_X = 237, TEXT_W = 163;

    private Ui.UiButton make;
    private Ui.UiButton setActive;
    private Ui.UiButton print;
    private Ui.UiButton forget;
    private Ui.UiButton page;
    private Ui.UiButton previous;
    private Ui.UiButton next;

    /** The turnable preview doll in the closet. */
    private final KitMannequin mannequin = new KitMannequin();

    /** Placeholder icons shown in empty armour slots. */
    private static final ItemStack[] ARMOR_GHOSTS = {
            new ItemStack(Items.f_42468_), new ItemStack(Items.f_42469_),
            new ItemStack(Items.f_42470_), new ItemStack(Items.f_42471_),
    };

    LoadoutScreen(LoadoutMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The inherited size fields take the panel size before the super-class lays out its
        // origin.
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    /**
     * Every button goes through here, and the menu's f_38840_ value is sent with the id so the far
     * side can match it to this menu.
     */
    private void action(int id) {
        BeaconNetwork.menuButton(f_97732_.f_38840_, id);
    }

    /**
     * Builds all seven buttons against the current origin and keeps references, because update()
     * toggles them later.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Make button beside the kit slots.
        this.make = m_142416_(new Ui.UiButton(f_97735_ + 340, f_97736_ + 42 - 1, 60, 18,
                Ui.t("loadout.make"), Ui.Look.PRIMARY, b -> action(LoadoutMenu.MAKE)));

        // Two buttons per row with a 4px gap: (163 - 4) / 2 = 79, and 79 + 4 + 79 = 162 fits the
        // 163px text column.
        int bw = (TEXT_W - 4) / 2;
        int bx = f_97735_ + TEXT_X, by = f_97736_ + BUTTON_Y;
        this.print = m_142416_(new Ui.UiButton(bx, by, bw, 16,
                Ui.t("loadout.print"), Ui.Look.PRIMARY, b -> action(LoadoutMenu.PRINT)));
        this.setActive = m_142416_(new Ui.UiButton(bx + bw + 4, by, bw, 16,
                Ui.t("loadout.set_active"), Ui.Look.NORMAL, b -> action(LoadoutMenu.SET_ACTIVE)));
        this.forget = m_142416_(new Ui.UiButton(bx, by + BUTTON_GAP, bw, 16,
                Ui.t("loadout.forget"), Ui.Look.NORMAL, b -> action(LoadoutMenu.FORGET)));
        this.page = m_142416_(new Ui.UiButton(bx + bw + 4, by + BUTTON_GAP, bw, 16,
                Ui.t("loadout.locker"), Ui.Look.NORMAL, b -> action(LoadoutMenu.PAGE)));

        // Browse arrows under the closet, wrapping around the nine slots.
        int cy = f_97736_ + CLOSET_Y + CLOSET_H + 4;
        // Adding 9 before subtracting keeps the value non-negative, since Java's % would give -1
        // for slot 0; so from slot 0 this selects slot 8.
        this.previous = m_142416_(new Ui.UiButton(f_97735_ + CLOSET_X, cy, 16, 14, Component.m_237113_("<"),
                Ui.Look.NORMAL, b -> action(LoadoutMenu.SELECT + (f_97732_.selected() + 9 - 1) % 9)));
        // From slot 8 this gives (8 + 1) % 9 = 0, wrapping to the first slot.
        this.next = m_142416_(new Ui.UiButton(f_97735_ + CLOSET_X + CLOSET_W - 16, cy, 16, 14, Component.m_237113_(">"),
                Ui.Look.NORMAL, b -> action(LoadoutMenu.SELECT + (f_97732_.selected() + 1) % 9)));

        // Run once here so the buttons have correct states and labels before the first periodic
        // update.
        update();
    }

    /** Wardrobe row under the mouse, or -1. Each row's hit area starts a little above the row. */
    private int row(double mx, double my) {
        // Rows are drawn from y + 44 in 20px steps with their band starting 2px higher, so the
        // origin is y + 42. For example, my = y + 69 gives ry = 27 and row 1.
        double ry = my - (f_97736_ + 44 - 2);
        if (mx < f_97735_ + WARD_X || mx >= f_97735_ + WARD_X + WARD_W || ry < 0) return -1;
        int r = (int) (ry / 20);
        // Points below the ninth row fall out as -1 rather than a tenth row.
        return r < 9 ? r : -1;
    }

    @Override
    protected void m_181908_() {
        // Calls update() each time so the button states follow the menu's synced values.
        super.m_181908_();
        update();
    }

    private boolean busy() {
        return f_97732_.busy();
    }

    /**
     * Returns the occupant name from the station block entity at the menu's anchor. It gives an
     * empty string when there is no level, the entity is not a station, or the station is not
     * busy.
     */
    private String occupant() {
        Level level = f_96541_.f_91073_;
        BlockEntity be = level == null ? null : level.m_7702_(f_97732_.anchor);
        return be instanceof LoadoutStation.StationEntity s && s.busy() ? s.occupantName : "";
    }

    /**
     * True as soon as any of the first LoadoutRules.KIT pack stacks fails m_41619_. This decides
     * whether the kit being packed or the saved coin is shown.
     */
    private boolean packing() {
        for (int i = 0; i < LoadoutRules.KIT; i++) {
            if (!f_97732_.pack.m_8020_(i).m_41619_()) return true;
        }
        return false;
    }

    /**
     * Make is usable only while packing, and it warns when the fee cannot be met. Set-active is
     * off when the selection is already active, and print waits for an idle station with zero
     * cooldown. Forget needs an empty coin slot that still remembers a kind. The four kit buttons
     * share the page-0 flag in f_93624_.
     */
    private void update() {
        boolean kitPage = f_97732_.page() == 0;
        int sel = f_97732_.selected();
        boolean any = packing();
        make.f_93624_ = kitPage;
        make.f_93623_ = any;
        make.warning = any && !feeOk();
        setActive.f_93624_ = kitPage;
        setActive.f_93623_ = sel != f_97732_.active();
        print.f_93624_ = kitPage;
        print.f_93623_ = !busy() && f_97732_.cooldown() == 0;
        forget.f_93624_ = kitPage;
        forget.f_93623_ = f_97732_.coins.m_8020_(sel).m_41619_() && !f_97732_.kind(sel).m_41619_();
        page.m_93666_(Ui.t(kitPage ? "loadout.locker" : "loadout.back"));
        mannequin.wear(preview());
    }

    /** The coin in the selected slot, or the slot's remembered kind when the slot is empty. */
    private ItemStack shownCoin() {
        ItemStack coin = f_97732_.coins.m_8020_(f_97732_.selected());
        return coin.m_41619_() ? f_97732_.kind(f_97732_.selected()) : coin;
    }

    /**
     * While packing, the pack's first KIT stacks are returned in slot order. Otherwise the result
     * is the kit of the shown coin, or an empty list when the slot has neither a coin nor a
     * remembered kind.
     */
    private List<ItemStack> preview() {
        if (packing()) {
            ArrayList<ItemStack> kit = new ArrayList<>();
            for (int i = 0; i < LoadoutRules.KIT; i++) kit.add(f_97732_.pack.m_8020_(i));
            return kit;
        }
        ItemStack coin = shownCoin();
        return coin.m_41619_() ? List.of() : LoadoutCoin.kit(coin);
    }

    /** Whether the player can cover the fee; creative players always can. */
    private boolean feeOk() {
        // Because && binds tighter than ||, the creative check alone passes. Otherwise at least 4
        // plating and 1 ardent from the synced data are needed, the same amounts that feeRows()
        // and the fee text display.
        return f_96541_.f_91074_.m_7500_()
                || f_97732_.data.m_6413_(LoadoutMenu.D_PLATING) >= 4
                        && f_97732_.data.m_6413_(LoadoutMenu.D_ARDENT) >= 1;
    }

    /**
     * Paints the whole panel in this pass: the header, closet, wardrobe, then the kit or locker
     * page chosen by page(), and finally the inventory frame.
     */
    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        int x = f_97735_, y = f_97736_;
        Ui.panel(g, x, y, W, H);
        Ui.header(g, f_96547_, x, y, W, this.f_96539_, Ui.t("loadout.subtitle"));
        closet(g, x, y);
        wardrobe(g, x, y, mx, my);

        int rx = x + TEXT_X;
        if (f_97732_.page() == 0) {
            // Kit slots: armour, offhand, then the hotbar row.
            Ui.text(g, f_96547_, Ui.t("loadout.kit"), rx, y + 30, 0xFF9FB3BC, TEXT_W);
            for (int i = 0; i < 4; i++) {
                int sx = x + TEXT_X + 1 + i * 18;
                Ui.slot(g, sx - 1, y + 42 - 1, 0xFF7D6428);
                if (f_97732_.pack.m_8020_(3 - i).m_41619_()) Ui.ghost(g, ARMOR_GHOSTS[i], sx, y + 42); // armour is stored in reverse display order
            }
            // Offhand frame sits at column offset 79, one 18px step past the fourth armour slot
            // plus a 7px gap, and it shows a ghost item while pack stack 4 is empty.
            Ui.slot(g, x + TEXT_X + 79 - 1, y + 42 - 1, 0xFF7D6428);
            if (f_97732_.pack.m_8020_(4).m_41619_()) Ui.ghost(g, new ItemStack(Items.f_42740_), x + TEXT_X + 79, y + 42);
            for (int i = 0; i < 9; i++) Ui.slot(g, x + TEXT_X + 1 - 1 + i * 18, y + 62 - 1, 0xFF3D5C6D);
            int plating = f_97732_.data.m_6413_(LoadoutMenu.D_PLATING), ardent = f_97732_.data.m_6413_(LoadoutMenu.D_ARDENT);
            Ui.wrap(g, f_96547_, Ui.t("loadout.fee", 4, plating, 1, ardent),
                    rx, y + 83, TEXT_W, feeOk() ? 0xFF9FB3BC : 0xFFFFA36C, 2);
        } else {
            Ui.text(g, f_96547_, Ui.t("loadout.locker_title"), rx, y + 30, 0xFF9FB3BC, TEXT_W);
            for (int i = 0; i < 27; i++) {
                // Three rows of nine: index 10 lands in column 1 of row 1.
                Ui.slot(g, x + TEXT_X + 1 - 1 + (i % 9) * 18, y + 42 - 1 + (i / 9) * 18, 0xFF3D5C6D);
            }
            // Placed at y + 100, just below the three 18px locker rows that end at y + 96.
            Ui.wrap(g, f_96547_, Ui.t("loadout.locker_note"), rx, y + 42 + 58, TEXT_W, 0xFF9FB3BC, 2);
        }

        Ui.inventory(g, x + TEXT_X + 1 - 1, y + 148 - 1);
    }

    /** The wardrobe shelf: one row per kit slot, hung from a rail. Clicking a row selects it. */
    private void wardrobe(GuiGraphics g, int x, int y, int mx, int my) {
        // Row tops start at y + 44, the same base that row() uses for hit testing.
        int wx = x + WARD_X, top = y + 44;
        final int CX = wx + 10;
        int hover = row(mx, my);

        Ui.text(g, f_96547_, Ui.t("loadout.shelf"), wx, y + 30, 0xFF9FB3BC, WARD_W);

        // The rail the coins hang from.
        g.m_280509_(CX, top - 3, CX + 2, top + 160 + 12, 0xFF7D6428);
        g.m_280509_(CX, top - 3, CX + 1, top + 160 + 12, 0xFFC9A24B);

        for (int i = 0; i < 9; i++) {
            int ry = top + i * 20;
            boolean sel = i == f_97732_.selected(), active = i == f_97732_.active();

            // The band runs from ry - 2 to ry + 18, the same 20px area that row() treats as this
            // row. Selection takes precedence over hover.
            if (sel) g.m_280509_(wx, ry - 2, wx + WARD_W, ry + 18, 0xFF17424A);
            else if (i == hover) g.m_280509_(wx, ry - 2, wx + WARD_W, ry + 18, 0xFF1C303D);
            if (sel) g.m_280509_(wx, ry - 2, wx + 1, ry + 18, 0xFF5AE2DF);

            MutableComponent n = Component.m_237113_(String.valueOf(i + 1));
            // Row numbers are centred on wx + 5 and coloured by state, with selected ahead of
            // active.
            g.m_280614_(f_96547_, n, wx + 5 - f_96547_.m_92852_(n) / 2, ry + 5,
                    sel ? 0xFFEDF5F8 : active ? 0xFFC9A24B : 0xFF9FB3BC, false);

            // A tick from the rail to the slot.
            g.m_280509_(CX + 2, ry + 7, x + 165 - 1, ry + 9, sel ? 0xFF5AE2DF : 0xFF7D6428);

            Ui.slot(g, x + 165 - 1, ry - 1, sel ? 0xFF5AE2DF : active ? 0xFFC9A24B : 0xFF3D5C6D);
            // An empty coin slot with a remembered kind shows that kind as a ghost icon.
            if (f_97732_.coins.m_8020_(i).m_41619_() && !f_97732_.kind(i).m_41619_()) {
                Ui.ghost(g, f_97732_.kind(i), x + 165, ry);
            }
            if (active) {
                // Chip width is whatever remains to the shelf's right edge: (x + 230) - (x + 186)
                // = 44px.
                Ui.chip(g, f_96547_, Ui.t("loadout.active_tag"), x + 165 + 20 + 1, ry + 3, 0xFFC9A24B, wx + WARD_W - (x + 165 + 20 + 1));
            }
        }
    }

    /** The closet: the mannequin wearing the kit on show, with a caption, a summary and the station status below it. */
    private void closet(GuiGraphics g, int x, int y) {
        int cx = x + CLOSET_X, cy = y + CLOSET_Y;
        mannequin.render(g, cx, cy, CLOSET_W, CLOSET_H, 54);

        // Caption naming the kit on show.
        boolean packing = packing();
        int sel = f_97732_.selected();
        ItemStack coin = f_97732_.coins.m_8020_(sel);
        // Packing takes precedence and gets the "new" caption; otherwise the caption names the
        // selected slot, numbered from 1, with a separate key when it is the active slot.
        Component caption = packing ? Ui.t("loadout.closet.new")
                : Ui.t(sel == f_97732_.active() ? "loadout.closet.slot_active" : "loadout.closet.slot", sel + 1);
        int capY = cy + CLOSET_H + 7;
        // Centring uses the width clamped to CLOSET_W - 40 = 96, the same cap passed to Ui.text,
        // so long captions stay centred.
        Ui.text(g, f_96547_, caption, cx + CLOSET_W / 2 - Math.min(f_96547_.m_92852_(caption), CLOSET_W - 40) / 2,
                capY, packing ? 0xFFFFA36C : 0xFFEDF5F8, CLOSET_W - 40);

        // What the kit amounts to, spelled out.
        List<ItemStack> kit = preview();
        Component summary;
        if (kit.isEmpty()) {
            summary = Ui.t("loadout.closet.empty");
        } else if (!packing && coin.m_41619_()) {
            summary = Ui.t("loadout.closet.kind");
        } else {
            summary = summary(kit);
        }
        Ui.text(g, f_96547_, summary, cx, capY + 14, 0xFF9FB3BC, CLOSET_W);

        // Station status, wrapped to two lines.
        Component status;
        int color;
        // Busy outranks cooldown, and ready reports the active slot numbered from 1.
        if (busy()) {
            status = Ui.t("loadout.status.busy", occupant());
            color = 0xFFFFA36C;
        } else if (f_97732_.cooldown() > 0) {
            status = Ui.t("loadout.status.cooldown", f_97732_.cooldown());
            color = 0xFFFFA36C;
        } else {
            status = Ui.t("loadout.status.ready", f_97732_.active() + 1);
            color = 0xFF5AE2DF;
        }
        Ui.wrap(g, f_96547_, status, cx, capY + 28, CLOSET_W, color, 2);
    }

    /**
     * Counts present stacks by index: 0–3 are armour, 4 is the offhand and 5 onward is the hotbar.
     * Stacks at indices 0, 1, 4, 6 and 7 give 2 armour, 2 hotbar and the offhand variant of the
     * text.
     */
    private static Component summary(List<ItemStack> kit) {
        int armor = 0, hotbar = 0;
        for (int i = 0; i < kit.size(); i++) {
            if (kit.get(i).m_41619_()) continue;
            if (i < 4) armor++;
            else if (i >= 5) hotbar++;
        }
        boolean off = kit.size() > 4 && !kit.get(4).m_41619_();
        return Ui.t(off ? "loadout.closet.summary_off" : "loadout.closet.summary", armor, hotbar);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        // Labels are drawn in the background pass instead.
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // The mannequin takes left clicks on the closet before the slots do.
        if (button == 0 && mannequin.press(mx, my, f_97735_ + CLOSET_X, f_97736_ + CLOSET_Y, CLOSET_W, CLOSET_H)) {
            // Returning here keeps the press from reaching slots or rows under the closet.
            return true;
        }
        int r = row(mx, my);
        // Reselecting the current row is not sent again, and the press still falls through to
        // super.
        if (r >= 0 && r != f_97732_.selected()) action(LoadoutMenu.SELECT + r);
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // While the mannequin claims the drag, super never sees it.
        return mannequin.drag(mx) || super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Ending a mannequin turn consumes the release, so super does not treat it as a slot
        // release.
        if (mannequin.dragging()) {
            mannequin.release();
            return true;
        }
        return super.m_6348_(mx, my, button);
    }

    /**
     * Draws the background helper, the super-class pass and its m_280072_ pass, then the custom
     * tooltips. Each custom branch returns, so at most one of them is shown.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        super.m_88315_(g, mx, my, partial);
        m_280072_(g, mx, my);

        // Tell the player the closet can be turned.
        boolean overCloset = mx >= f_97735_ + CLOSET_X && mx < f_97735_ + CLOSET_X + CLOSET_W
                && my >= f_97736_ + CLOSET_Y && my < f_97736_ + CLOSET_Y + CLOSET_H;
        // The turn tip is skipped while turning and while the menu's m_142621_ stack holds
        // something.
        if (overCloset && !mannequin.dragging() && f_97732_.m_142621_().m_41619_()) {
            g.m_280245_(f_96547_, f_96547_.m_92923_(Ui.t("loadout.closet.tip"), 190), mx, my);
            return;
        }

        if (previous.m_274382_() || next.m_274382_()) {
            g.m_280245_(f_96547_, f_96547_.m_92923_(Ui.t("loadout.closet.browse_tip"), 190), mx, my);
            return;
        }

        // Coin slots say whether they are free or hold a remembered kind.
        if (f_97734_ != null && f_97734_.f_40218_ == f_97732_.coins && !f_97734_.m_6657_()
                && f_97732_.m_142621_().m_41619_()) {
            ItemStack kind = f_97732_.kind(f_97734_.m_150661_());
            g.m_280245_(f_96547_, f_96547_.m_92923_(kind.m_41619_() ? Ui.t("loadout.slot.free")
                    : Ui.t("loadout.slot.kind", f_97734_.m_150661_() + 1), 190), mx, my);
            return;
        }

        // Shelf tip over the rows and the shelf heading.
        if (f_97732_.m_142621_().m_41619_() && f_97734_ == null) {
            // Covers the nine row areas plus a 12px strip over the shelf heading at y + 28.
            boolean overShelf = row(mx, my) >= 0 || Ui.inside(mx, my, f_97735_ + WARD_X, f_97736_ + 28, WARD_W, 12);
            if (overShelf) {
                g.m_280245_(f_96547_, f_96547_.m_92923_(Ui.t("loadout.shelf_tip"), 190), mx, my);
                return;
            }
        }

        // The remaining tips belong to kit-page buttons; f_93624_ is also checked so hidden
        // buttons give no tip.
        if (f_97732_.page() != 0) return;
        if (make.f_93624_ && make.m_274382_()) {
            // Fee materials with the amounts needed and held.
            Ui.materialTooltip(g, f_96547_, List.of(Ui.t("loadout.make_tip")), feeRows(), mx, my);
        } else if (print.f_93624_ && print.m_274382_()) {
            g.m_280245_(f_96547_, f_96547_.m_92923_(Ui.t("loadout.print_tip", f_97732_.selected() + 1), 190), mx, my);
        } else if (setActive.f_93624_ && setActive.m_274382_()) {
            g.m_280245_(f_96547_, f_96547_.m_92923_(Ui.t("loadout.set_active_tip", f_97732_.selected() + 1), 190), mx, my);
        } else if (forget.f_93624_ && forget.m_274382_()) {
            g.m_280245_(f_96547_, f_96547_.m_92923_(Ui.t("loadout.forget_tip"), 190), mx, my);
        }
    }

    /** The kit's fee as tooltip rows: plating and ardent energy, each with the amount needed and the amount held. */
    private ListTag feeRows() {
        // Needed amounts 4 and 1 mirror feeOk(), and the held amounts come from the same synced
        // data slots.
        ListTag rows = Ui.singleCost(new ItemStack(ObdeVel.PLATING.get()),
                4, f_97732_.data.m_6413_(LoadoutMenu.D_PLATING));
        rows.addAll(Ui.singleCost(new ItemStack(ObdeVel.ARDENT_ENERGY.get()),
                1, f_97732_.data.m_6413_(LoadoutMenu.D_ARDENT)));
        return rows;
    }
}
