/*
 * Client-side screen for the enchanting menu: it registers the screen factory at client setup,
 * passes server state tags to the open screen, and lays out a two-column panel. The left column
 * shows the gear slot, fob count, Mk tier with its upgrade button, energy and carried seals. The
 * right column lists the catalogue enchantments that apply to the gear, with one button per level
 * and an unlock button for treasure that is still sealed. Every value shown comes from the
 * CompoundTag `data`, which a server update replaces whole; clicks send numeric ids to the server,
 * and a new tag or a change of gear rebuilds the rows and buttons.
 */
package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client side of the enchanting panel. Clicks are sent to the server through
 * {@link BeaconNetwork#menuButton}; the panel re-lays itself out when the gear
 * changes or the server sends new state.
 */
@Mod.EventBusSubscriber(modid = "eternal_defense", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class EnchantClient {

    /**
     * ARGB colour used for the gear slot outline, the list heading and the cards of non-treasure
     * rows.
     */
    static final int ARCANE = 0xFFB48CFF;

    private EnchantClient() {
    }

    @SubscribeEvent
    public static void screens(FMLClientSetupEvent e) {
        // The factory is queued with enqueueWork rather than registered directly inside the setup
        // event.
        e.enqueueWork(() -> MenuScreens.m_96206_(ObdeVel.ENCHANT_MENU.get(),
                (menu, inv, title) -> new EnchantScreen(menu, inv, title)));
    }

    /** Passes a server update to the open panel, if any. */
    static void state(CompoundTag data) {
        // An update that arrives while no EnchantScreen is open is dropped; a newly opened screen
        // starts from the menu's own data.
        if (Minecraft.m_91087_().f_91080_ instanceof EnchantScreen screen) {
            screen.update(data);
        }
    }

    static final class EnchantScreen extends AbstractContainerScreen<TacticalEnchanting.EnchantMenu> {

        /**
         * Panel size, copied into the inherited image width and height in the constructor.
         */
        static final int W = 440;
        static final int H = 260;

        // Row height in the book list.
        static final int ROW = 22;
        // Fixed x positions.
        static final int LIST_X = 214;
        /**
         * With LEVEL_STEP one wider than a button, neighbouring level buttons keep a 1-pixel gap.
         */
        static final int LEVEL_W = 22;         // roman level buttons, fixed stride
        static final int LEVEL_STEP = LEVEL_W + 1;
        // The left column the gear labels run down.
        static final int SIDE_X = 14;
        static final int SIDE_W = 184;
        // Vertical grid. A rule sits between the blocks.
        static final int GEAR_LABEL_Y = 34;
        static final int GEAR_TEXT_LINES = 3;
        /**
         * These grid values are offsets from the panel's top edge.
         */
        static final int FOBS_RULE_Y = 82;
        static final int FOBS_Y = 88;          // heading + how-lines
        static final int MK_RULE_Y = 114;
        static final int MK_Y = 120;
        static final int UPGRADE_Y = 132;      // upgrade button, 18 tall
        static final int ENERGY_Y = 158;

        private CompoundTag data;
        /**
         * Copy of the gear at the last layout; the tick compares the slot against it to notice a
         * change.
         */
        private ItemStack shown = ItemStack.f_41583_;
        /**
         * Index of the first visible row, clamped whenever the layout runs or the wheel turns.
         */
        private int scroll;
        /**
         * Enchantments that apply to the current gear, in catalogue order; layout, drawing,
         * scrolling and the row tooltip all index this list, so it must be rebuilt before any of
         * them use a new scroll value.
         */
        private final List<Enchantment> rows = new ArrayList<>();

        EnchantScreen(TacticalEnchanting.EnchantMenu menu, Inventory inv, Component title) {
            super(menu, inv, title);
            this.data = menu.data;
            this.f_97726_ = W;
            this.f_97727_ = H;
        }

        void update(CompoundTag next) {
            this.data = next;
            m_232761_();
        }

        private ItemStack gear() {
            // Slot 0 holds the gear; the background pass outlines the other slots from index 1 on.
            return this.f_97732_.m_38853_(0).m_7993_();
        }

        private int fobs() {
            return data.m_128451_("fobs");
        }

        private int seals(Enchantment e) {
            // Seal counts sit in a nested "seals" tag keyed by the enchantment's id.
            return data.m_128469_("seals").m_128451_(TacticalEnchanting.id(e));
        }

        private int listTop() {
            // The list's first row and the gear slot share this y.
            return f_97736_ + 50;
        }

        private int visibleRows() {
            // With the panel top at t, this is (t + 260 − 24 − (t + 50)) / 22 = 186 / 22, so 8
            // rows fit.
            return (f_97736_ + H - 24 - listTop()) / ROW;
        }

        // The level buttons run right-aligned to the panel edge.
        private int levelsX(Enchantment e) {
            // For a max level of 4: 440 − 12 − 4 × 23 + 1 = 337 from the left edge, and the last
            // button ends at 337 + 3 × 23 + 22 = 428, which is W − 12.
            return f_97735_ + W - 12 - e.m_6586_() * LEVEL_STEP + 1;
        }

        @Override
        protected void m_7856_() {
            super.m_7856_();
            // Clearing the widgets and the row list first keeps repeated layouts from stacking
            // duplicate buttons.
            m_169413_();
            rows.clear();
            m_142416_(new Ui.UiButton(f_97735_ + W - 28, f_97736_ + 4, 22, 18,
                    Component.m_237113_("X"), Ui.Look.NORMAL, b -> m_7379_()));

            // Upgrade to the next Mk tier, enabled when the carried upgrade items cover it.
            int mk = data.m_128451_("mk");
            // Only below MAX_MK, which also keeps DISCOUNT[mk + 1] inside the four-entry table.
            if (mk < EnchantRules.MAX_MK) {
                Ui.UiButton up = m_142416_(new Ui.UiButton(f_97735_ + SIDE_X, f_97736_ + UPGRADE_Y,
                        SIDE_W, 18,
                        Ui.t("enchant.upgrade", EnchantRules.roman(mk + 1), EnchantRules.DISCOUNT[mk + 1]),
                        Ui.Look.NORMAL, b -> click(TacticalEnchanting.UPGRADE)));
                // Creative mode counts as affording the upgrade whatever the carried amount.
                boolean afford = data.m_128471_("creative")
                        || data.m_128451_("upgradeHave") >= data.m_128451_("upgradeAmount");
                // An upgrade the player can't afford is disabled and drawn as a warning rather
                // than hidden.
                up.f_93623_ = afford;
                up.warning = !afford;
                int need = data.m_128451_("upgradeAmount");
                // The tooltip names the required count and the upgrade item rebuilt from its saved
                // tag.
                up.m_257544_(Tooltip.m_257550_(Ui.t("enchant.upgrade.tip", need,
                        ItemStack.m_41712_(data.m_128469_("upgradeItem")).m_41786_())));
            }

            ItemStack gear = gear();
            shown = gear.m_41777_();
            // With no gear, rows stay empty, so only the close and upgrade buttons exist and the
            // scroll keeps its value.
            if (gear.m_41619_()) {
                return;
            }
            for (Enchantment e : TacticalEnchanting.catalogue()) {
                if (e.m_6081_(gear)) {
                    rows.add(e);
                }
            }
            // Clamp: 11 rows with 8 visible allow a scroll of 0 to 3; fewer rows than fit force 0.
            scroll = Math.max(0, Math.min(scroll, Math.max(0, rows.size() - visibleRows())));

            int y = listTop();
            // Buttons exist only for visible rows, so scrolling has to re-run this layout.
            for (int r = scroll; r < rows.size() && r < scroll + visibleRows(); r++, y += ROW) {
                Enchantment e = rows.get(r);
                // The catalogue index, not the row index, identifies the enchantment to the
                // server, so filtering and scrolling don't shift the ids.
                int index = TacticalEnchanting.catalogue().indexOf(e);
                boolean treasure = TacticalEnchanting.treasure(e);
                // A non-treasure enchantment counts as fully unlocked.
                int unlocked = treasure ? EnchantRules.unlockedLevel(TacticalEnchanting.id(e),
                        seals(e), e.m_6586_()) : e.m_6586_();

                int bx = levelsX(e);

                // Treasure with levels still sealed gets an unlock button.
                if (treasure && EnchantRules.sealsForNext(TacticalEnchanting.id(e),
                        seals(e), e.m_6586_()) > 0) {
                    // The unlock button's id is UNLOCK plus the enchantment's position in the
                    // treasure list.
                    int ti = EnchantRules.TREASURE.indexOf(TacticalEnchanting.id(e));
                    // One carried seal is enough, since sealsForNext never asks for more than one.
                    boolean has = data.m_128471_("creative") || data.m_128451_("sealsCarried") > 0;
                    // Sits 50 pixels left of the level buttons (46 wide plus a 4-pixel gap); the
                    // row text stops at the same 54-pixel margin.
                    Button seal = m_142416_(new Ui.UiButton(bx - 50, y + 2, 46, 16,
                            Ui.t("enchant.unlock"), Ui.Look.NORMAL, b -> click(TacticalEnchanting.UNLOCK + ti)));
                    seal.f_93623_ = has;
                    ((Ui.UiButton) seal).warning = !has;
                    // The tooltip names the level the next seal opens, unlocked + 1, with its own
                    // key for the first unlock.
                    seal.m_257544_(Tooltip.m_257550_(Ui.t(unlocked == 0
                            ? "enchant.unlock.tip" : "enchant.unlock.next.tip", unlocked + 1)));
                }

                for (int level = 1; level <= e.m_6586_(); level++) {
                    // A copy of the loop counter, because the click lambda needs an effectively
                    // final value.
                    int lv = level;
                    // A null problem means this level may be bought; otherwise the string names
                    // the first failing rule.
                    String problem = TacticalEnchanting.problem(gear, e, level, fobs(), seals(e));
                    int price = TacticalEnchanting.price(e, level, data.m_128451_("mk"));
                    boolean afford = data.m_128471_("creative") || data.m_128451_("energy") >= price;

                    // A valid level that cannot be afforded is disabled and marked as a warning.
                    Ui.UiButton b = m_142416_(new Ui.UiButton(bx + (level - 1) * LEVEL_STEP, y + 2,
                            LEVEL_W, 16, Component.m_237113_(EnchantRules.roman(level)),
                            problem == null ? Ui.Look.PRIMARY : Ui.Look.NORMAL,
                            x -> click(TacticalEnchanting.buyButton(index, lv))));
                    // Three states follow: a rule problem gives a plain disabled button, a valid
                    // but unaffordable level gives a disabled primary button marked as a warning,
                    // and a valid affordable one is enabled.
                    b.f_93623_ = problem == null && afford;
                    b.warning = problem == null && !afford;

                    MutableComponent name = Component.m_237115_(
                            e.m_44704_()).m_130946_(" " + EnchantRules.roman(level));
                    // A locked tooltip is keyed by the problem name and also shows the fobs the
                    // level needs beside the fobs held.
                    b.m_257544_(Tooltip.m_257550_(problem == null
                            ? Ui.t(afford ? "enchant.price" : "enchant.price.short", name, price)
                            : Ui.t("enchant.locked." + problem, name,
                                    EnchantRules.fobsFor(level, e.m_6586_()), fobs())));
                }
            }
        }

        private void click(int id) {
            // The container id goes along with the button id.
            BeaconNetwork.menuButton(this.f_97732_.f_38840_, id);
        }

        /** Re-lays the panel out when the gear in the slot changes. */
        @Override
        protected void m_181908_() {
            super.m_181908_();
            // A changed item resets the scroll to the top before the layout is rebuilt for it.
            if (!ItemStack.m_41728_(gear(), shown)) {
                scroll = 0;
                m_232761_();
            }
        }

        @Override
        public boolean m_6050_(double mx, double my, double delta) {
            // The wheel scrolls the list only while the pointer is at or right of the list column
            // and the rows overflow; otherwise the superclass handles it.
            if (mx >= f_97735_ + LIST_X && rows.size() > visibleRows()) {
                // One row per wheel notch; with 11 rows and 8 visible, scrolling down from row 3
                // stays at 3.
                scroll = Math.max(0, Math.min(rows.size() - visibleRows(), scroll - (int) Math.signum(delta)));
                m_232761_();
                return true;
            }
            return super.m_6050_(mx, my, delta);
        }

        @Override
        protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
            Ui.panel(g, f_97735_, f_97736_, W, H);
            Ui.header(g, this.f_96547_, f_97735_, f_97736_, W, this.f_96539_, Ui.t("enchant.subtitle"));

            // Gear window.
            int x = f_97735_ + SIDE_X;
            int w = SIDE_W;
            Ui.text(g, this.f_96547_, Ui.t("enchant.gear"), x, f_97736_ + GEAR_LABEL_Y, 0xFFC9A24B, w);
            int gx = f_97735_ + TacticalEnchanting.EnchantMenu.GEAR_X;
            // The gear slot is drawn level with the first list row.
            int gy = listTop();
            Ui.slot(g, gx - 1, gy - 1, ARCANE);
            ItemStack gear = gear();
            // The item name, then how many enchantments it already has on its own line.
            int tx = gx + 24;
            // The item text fills what is left of the side column after the slot and a 24-pixel
            // inset.
            int tw = x + w - tx;
            if (gear.m_41619_()) {
                // The empty-slot hint starts 4 pixels higher and may wrap over three lines.
                Ui.wrap(g, this.f_96547_, Ui.t("enchant.gear.empty"), tx, gy - 4, tw, 0xFF9FB3BC, 3);
            } else {
                Ui.text(g, this.f_96547_, gear.m_41786_(), tx, gy, 0xFFEDF5F8, tw);
                Map<Enchantment, Integer> have = EnchantmentHelper.m_44831_(gear);
                Ui.text(g, this.f_96547_, have.isEmpty() ? Ui.t("enchant.gear.none")
                        : Ui.t("enchant.gear.has", have.size()), tx, gy + 11, 0xFF9FB3BC, tw);
            }
            // Outline the remaining menu slots.
            for (int i = 1; i < this.f_97732_.f_38839_.size(); i++) {
                Slot sl = this.f_97732_.f_38839_.get(i);
                // Slot positions are relative to the panel's corner, so the panel origin is added.
                Ui.slot(g, f_97735_ + sl.f_40220_ - 1, f_97736_ + sl.f_40221_ - 1, 0xFF3D5C6D);
            }

            // Fob count, Mk tier and energy.
            Ui.rule(g, x, f_97736_ + FOBS_RULE_Y, w);
            // The 5 matches the fobs every enchantment's top level needs; the count is green when
            // any fob is active and orange at zero.
            Ui.text(g, this.f_96547_, Ui.t("enchant.fobs", fobs(), 5),
                    x, f_97736_ + FOBS_Y, fobs() > 0 ? 0xFF9CC26A : 0xFFFFA36C, w);
            // Where the fobs come from.
            Ui.text(g, this.f_96547_, Ui.t("enchant.fobs.how"), x, f_97736_ + FOBS_Y + 12, 0xFF9FB3BC, w);
            Ui.rule(g, x, f_97736_ + MK_RULE_Y, w);
            int mk = data.m_128451_("mk");
            // Tier 0 has no discount, so it gets its own text instead of a numeral and percentage.
            Ui.text(g, this.f_96547_, mk == 0 ? Ui.t("enchant.mk.none")
                    : Ui.t("enchant.mk", EnchantRules.roman(mk), EnchantRules.DISCOUNT[mk]),
                    x, f_97736_ + MK_Y, 0xFFEDF5F8, w);
            // At the top tier a note takes the upgrade button's place.
            if (mk >= EnchantRules.MAX_MK) {
                // The 5-pixel drop centres the note in the 18-pixel space the button would fill.
                Ui.text(g, this.f_96547_, Ui.t("enchant.mk.max"), x, f_97736_ + UPGRADE_Y + 5, 0xFF9FB3BC, w);
            }
            // Energy and carried seals.
            Ui.text(g, this.f_96547_, data.m_128471_("creative")
                            ? Ui.t("enchant.energy.creative", data.m_128451_("sealsCarried"))
                            : Ui.t("enchant.energy", data.m_128451_("energy"), data.m_128451_("sealsCarried")),
                    x, f_97736_ + ENERGY_Y, 0xFF9FB3BC, w);

            // Book list. Prices and requirements live in tooltips, so the rows
            // carry the name and the top level.
            int lx = f_97735_ + LIST_X;
            // The list is 440 − 214 − 12 = 214 pixels wide.
            int lw = W - LIST_X - 12;
            Ui.text(g, this.f_96547_, Ui.t("enchant.list"), lx, f_97736_ + 36, ARCANE, lw);
            if (gear.m_41619_()) {
                Ui.wrap(g, this.f_96547_, Ui.t("enchant.list.empty"), lx, listTop(), lw, 0xFF9FB3BC, 6);
            } else if (rows.isEmpty()) {
                Ui.wrap(g, this.f_96547_, Ui.t("enchant.list.nothing"), lx, listTop(), lw, 0xFF9FB3BC, 4);
            }
            int ry = listTop();
            for (int r = scroll; r < rows.size() && r < scroll + visibleRows(); r++, ry += ROW) {
                Enchantment e = rows.get(r);
                // Same margin as the unlock button in the layout, so a row's text never runs under
                // its buttons.
                int nameRight = levelsX(e) - (TacticalEnchanting.treasure(e)
                        && EnchantRules.sealsForNext(TacticalEnchanting.id(e), seals(e), e.m_6586_()) > 0
                        ? 50 + 4 : 4);
                Ui.card(g, lx, ry, lw, ROW - 2, TacticalEnchanting.treasure(e) ? 0xFFD4AF37 : ARCANE);
                Ui.text(g, this.f_96547_, Component.m_237115_(e.m_44704_()), lx + 6, ry + 3, 0xFFEDF5F8,
                        nameRight - lx);
                int have = EnchantmentHelper.m_44843_(e, gear);
                // For a max level of 5 with 2 fobs, level 2 needs ceil(5 / 4) = 2 and level 3
                // needs ceil(10 / 4) = 3, so the top level shown is II.
                int top = EnchantRules.maxLevel(e.m_6586_(), fobs());
                // The level already on the gear wins, then a sealed treasure notice, then the top
                // reachable level.
                Component sub = have > 0 ? Ui.t("enchant.row.has", EnchantRules.roman(have))
                        : (TacticalEnchanting.treasure(e) && seals(e) == 0
                                ? Ui.t("enchant.row.treasure")
                                : Ui.t("enchant.row.top", EnchantRules.roman(top)));
                Ui.text(g, this.f_96547_, sub, lx + 6, ry + 12, 0xFF9FB3BC, nameRight - lx);
            }

            // Message strip. A message wider than the list wraps over two lines
            // and the scroll hint yields to it.
            Component line = message();
            // A message wider than the list takes two lines and pushes out the scroll hint.
            boolean twoLines = line != null && this.f_96547_.m_92852_(line) > lw;
            if (rows.size() > visibleRows() && !twoLines) {
                // Shows the first and last visible positions and the total, such as 1 to 8 of 11.
                Ui.text(g, this.f_96547_, Ui.t("enchant.scroll", scroll + 1,
                        Math.min(rows.size(), scroll + visibleRows()), rows.size()),
                        lx, f_97736_ + H - 22, 0xFF9FB3BC, lw);
            }
            if (line != null) {
                String key = data.m_128461_("message");
                // Only the three success keys are green; every other message is orange.
                int color = (key.equals("enchant.result.done")
                        || key.equals("enchant.result.upgraded")
                        || key.equals("enchant.result.unlocked")) ? 0xFF9CC26A : 0xFFFFA36C;
                if (twoLines) {
                    Ui.wrap(g, this.f_96547_, line, lx, f_97736_ + H - 23, lw, color, 2);
                } else {
                    Ui.text(g, this.f_96547_, line, lx, f_97736_ + H - 12, color, lw);
                }
            }
        }

        /** The server's detail text when it sent one, otherwise the translated message key. */
        Component message() {
            String key = data.m_128461_("message");
            if (key.isEmpty()) {
                // An empty key means no message, so the strip is left blank.
                return null;
            }
            // Server detail text arrives serialized and is rebuilt with Component.Serializer.
            return data.m_128441_("detail") ? Component.Serializer.m_130701_(data.m_128461_("detail"))
                    : Component.m_237115_("gui.eternal_defense." + key);
        }

        /**
         * Text drawing stays in the background pass.
         */
        @Override
        protected void m_280003_(GuiGraphics g, int mx, int my) {
            // Intentionally empty: all text is drawn in the background pass.
        }

        @Override
        public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
            this.m_280273_(g);
            super.m_88315_(g, mx, my, partial);
            this.m_280072_(g, mx, my);

            // Tooltip for the hovered row's name area, listing the fobs each level needs.
            int ry = listTop();
            for (int r = scroll; r < rows.size() && r < scroll + visibleRows(); r++, ry += ROW) {
                Enchantment e = rows.get(r);
                int nameRight = levelsX(e) - (TacticalEnchanting.treasure(e)
                        && EnchantRules.sealsForNext(TacticalEnchanting.id(e), seals(e), e.m_6586_()) > 0
                        ? 50 + 4 : 4);
                // The hover area covers only the row's text region, not its buttons.
                if (!Ui.inside(mx, my, f_97735_ + LIST_X, ry, nameRight - f_97735_ - LIST_X, ROW - 2)) {
                    continue;
                }
                StringBuilder needs = new StringBuilder();
                for (int l = 1; l <= e.m_6586_(); l++) {
                    // For a max level of 3 the list reads 0, 3, 5, since fobsFor gives ceil(5 × 1
                    // / 2) = 3 for level 2.
                    needs.append(l > 1 ? ", " : "").append(EnchantRules.fobsFor(l, e.m_6586_()));
                }
                g.m_280245_(this.f_96547_, this.f_96547_.m_92923_(
                        Ui.t("enchant.row.tip", Component.m_237115_(e.m_44704_()),
                                EnchantRules.roman(e.m_6586_()), needs.toString()), 200), mx, my);
                // The rows don't overlap, so at most one tooltip is drawn.
                return;
            }
        }
    }
}
