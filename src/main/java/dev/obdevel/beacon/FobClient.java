package dev.obdevel.beacon;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client side of the Fob Core: its menu screen, with an overview tab, a
 * research tab and, where the catapult is online, the catapult seller's tab.
 *
 * <p>Button clicks go to the server as menu buttons, and the screen data comes
 * back through the menu.
 */
@Mod.EventBusSubscriber(modid = "eternal_defense", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FobClient {

    /** Green used for good news and active states. */
    static final int OLIVE = 0xFF9CC26A;

    private FobClient() {}

    /** Makes the screen appear when the server opens this menu. */
    @SubscribeEvent
    public static void screens(FMLClientSetupEvent e) {
        e.enqueueWork(() -> MenuScreens.<FobBlocks.FobMenu, FobScreen>m_96206_(
                ObdeVel.FOB_MENU.get(),
                (menu, inv, title) -> new FobScreen(menu, inv, title)));
    }

    /** The color for how the base is now: "down" is red, "active" is green. */
    static int stateColor(String state) {
        return switch (state) {
            case "active" -> OLIVE;
            case "down" -> 0xFFED7369;
            default -> 0xFFFFA36C;
        };
    }

    /** The flare item for a shop id. */
    static Item flare(String id) {
        return Fobs.flare(id);
    }

    /** The time left, shown as "hours" or "days and hours". */
    static Component sosTime(long ticks) {
        // The server's value counts down in ticks and is shown in whole thousands of them: 30000
        // ticks gives have = 30, shown as 1 day and 6 hours. A negative value is clamped to 0
        // before dividing.
        long have = Math.max(0, ticks) / 1000;
        // Below 24 the hours are shown with a floor of 1, so 500 ticks reads as 1 hour rather than
        // 0.
        return have >= 24
                ? Ui.t("fob.sos.days", have / 24, have % 24)
                : Ui.t("fob.sos.hours", Math.max(1, have));
    }

    /**
     * "Baker, Novice": a lost villager's job and level. A profession that is not
     * a valid id is shown as it is.
     */
    static Component trade(String profession, int level) {
        // m_135820_ returns null for a string that is not a valid id; that case falls back to the
        // raw text instead of building a translation key from it.
        ResourceLocation id = ResourceLocation.m_135820_(profession);
        MutableComponent job = id == null
                ? Component.m_237113_(profession)
                : Component.m_237115_("entity." + id.m_135827_() + ".villager." + id.m_135815_());
        // The level is clamped to 1..5 so that a level of 0 or 9 still names an existing merchant
        // level key.
        return Component.m_237110_("gui.eternal_defense.fob.repair.trade",
                job, Component.m_237115_("merchant.level." + Math.max(1, Math.min(5, level))));
    }

    /**
     * The Fob Core window. Button clicks go to the server through BeaconNetwork,
     * and new data arrives through {@link #update}.
     */
    static final class FobScreen extends AbstractContainerScreen<FobBlocks.FobMenu> {
        /** The server's numbers, updated when the screen data arrives. */
        private CompoundTag data;
        /** When the current data arrived; the shown timers count down from this. */
        private long receivedAt = net.minecraft.Util.m_137550_();

        private Ui.UiButton callButton, repairButton, outlineButton;
        /** Each shop card that has a buy button, in row order. */
        private final List<Ui.UiButton> buy = new java.util.ArrayList<>();
        /** The delivery gate's and the catapult's buy buttons. */
        private Ui.UiButton gateButton, catapultButton;

        /** A summary of what the server sent; the screen redraws itself only when this changes. */
        private String layout;
        /** The open tab; a static so it survives the screen being rebuilt. */
        static int tab = 0;
        private int tabsX;

        FobScreen(FobBlocks.FobMenu menu, Inventory inv, Component title) {
            super(menu, inv, title);
            // The menu's data is read once here, and after that only through update, so data is
            // never null while the screen is open.
            this.data = menu.data;
            layout = layout(data);
        }

        /** The data changed (a payment, a failed call): update the screen. */
        void update(CompoundTag next) {
            data = next;
            // The timers drawn in drawTribute and drawOutput subtract the wall time since this
            // moment, so it is reset together with data.
            receivedAt = net.minecraft.Util.m_137550_();
            String now = layout(next);
            // Only a change in the layout keys rebuilds the widgets; a change in anything else,
            // such as a timer, keeps the buttons and just redraws.
            if (!now.equals(layout)) {
                layout = now;
                // Rebuilding runs m_7856_ again, which clears the widgets and the buy list and
                // makes every button again from the new data.
                m_232761_(); // the buttons changed, so rebuild
            }
        }

        /** The keys the screen lays controls out from, so other changes repaint but do not cause a rebuild. */
        private static String layout(CompoundTag d) {
            // Every key that decides which button exists, where it sits, or whether it is enabled,
            // must be in this list or in the price loop; otherwise a change to it would leave a
            // stale button until the screen is reopened.
            StringBuilder b = new StringBuilder();
            for (String key : List.of("state", "showZone", "sections", "mayCallRaid", "raidsPossible",
                    "creative", "energy", "hasGate", "gateCost", "catapultCost", "lost",
                    "repairTotal", "mayRepair", "level", "researchXp", "carry.emerald",
                    "carry.diamond", "carry.ardent", "harvester", "catapult", "sellIndex", "specialty")) {
                // m_128423_ gives the raw tag or null, so a missing key and an empty value both
                // add a distinct entry and the string keeps one slot per key.
                b.append(d.m_128423_(key)).append(';');
            }
            for (String id : Fobs.SHOP) {
                // Prices decide whether each buy button is enabled, so every shop price is part of
                // the layout too.
                b.append(d.m_128451_("price." + id)).append(';');
            }
            return b.toString();
        }

        /** The latest screen data from the server. */
        CompoundTag data() {
            return data;
        }

        private String state() {
            return data.m_128461_("state");
        }

        private boolean active() {
            return state().equals("active");
        }

        /** A harvester's screen: no raids, no research, and different left and middle columns. */
        private boolean harvester() {
            return data.m_128471_("harvester");
        }

        /** A taller screen gets taller shop cards. */
        private int shopRowH() {
            // With a 250-pixel tall window, rows are 26 high (cards 24); below that they are 22
            // (cards 20). shopRowY, shopCardH and the hover checks all follow this, so changing
            // one keeps them together.
            return f_97727_ >= 250 ? 26 : 22;
        }

        private int shopCardH() {
            return shopRowH() - 2;
        }

        private int shopRowY(int i) {
            // Rows start 16 below the body top, under the shop title; row 2 at 22-pixel rows is
            // bodyY + 60.
            return bodyY + 16 + i * shopRowH();
        }

        @Override
        protected void m_7856_() {
            // The window takes most of the screen.
            f_97726_ = Math.min(f_96543_ - 12, 660);
            // The window keeps a 6-pixel margin each side and is capped at 660 by 300; these must
            // be set before super.m_7856_, which places the window from them.
            f_97727_ = Math.min(f_96544_ - 12, 300);
            super.m_7856_();
            // Clearing the widgets and the buy list first keeps a rebuild from stacking a second
            // set of buttons on top of the old ones.
            m_169413_();
            buy.clear();
            // Three columns: the shop gets a clamped share and the other two
            // split what is left.
            int inner = f_97726_ - 48;
            // The shop takes two fifths of the inner width, held within 150..210. At a width of
            // 660: inner = 612, shop = 210, and each other column gets (612 - 210) / 2 = 201.
            shopW = Math.min(210, Math.max(150, inner * 2 / 5));
            colW = (inner - shopW) / 2;
            leftX = f_97735_ + 12;
            midX = leftX + colW + 12;
            rightX = midX + colW + 12;
            // The 34 pixels above bodyY belong to the header and the tab buttons.
            bodyY = f_97736_ + 34; // under the header

            m_142416_(new Ui.UiButton(f_97735_ + f_97726_ - 28, f_97736_ + 4, 22, 18,
                    Component.m_237113_("X"), Ui.Look.NORMAL, b -> m_7379_()));
            // A harvester's screen has no research tab.
            String[] tabs = harvester()
                    ? new String[] {"fob.tab.overview"}
                    : sells() ? new String[] {"fob.tab.overview", "fob.tab.research", "fob.tab.seller"}
                    : new String[] {"fob.tab.overview", "fob.tab.research"};
            // Tabs are laid out from the right edge leftward, next to the close button, so the
            // loop runs backward and the first tab ends up leftmost.
            int tx = f_97735_ + f_97726_ - 32;
            if (harvester()) {
                // The static tab may still say research from another Fob screen; a harvester has
                // only the overview, so it is forced back to 0 before the tab buttons are marked.
                tab = 0;
            }
            // The seller's tab goes when the catapult goes offline.
            if (tab >= tabs.length) tab = 0;
            for (int i = tabs.length - 1; i >= 0; i--) {
                final int index = i;
                int tw = f_96547_.m_92852_(Ui.t(tabs[i])) + 14;
                tx -= tw + 2;
                Ui.UiButton b = m_142416_(new Ui.UiButton(tx, f_97736_ + 4, tw, 18,
                        Ui.t(tabs[i]), Ui.Look.TAB, x -> {
                    tab = index;
                    m_232761_();
                }));
                // The selected mark must be read after tab is fixed above, or a harvester could
                // show no selected tab.
                b.selected = tab == i;
            }
            // The header title is cut at tabsX, so a long base name stops before the tabs.
            tabsX = tx;
            // Every named button is reset to null so that a research-tab build cannot leave
            // references to buttons from the last overview build; drawVillage is not reached on
            // that tab.
            catapultButton = null;
            gateButton = null;
            outlineButton = null;
            repairButton = null;
            callButton = null;
            if (tab == 1) {
                research();
                // The research tab makes only its own hand-in buttons; none of the overview
                // buttons exist while it is open.
                return;
            }
            if (tab == 2) {
                seller();
                return;
            }

            // The outline toggle sits in the village column; it gets the short label
            // when the full one and its on/off state do not fit.
            Component outline = f_96547_.m_92852_(Ui.t("fob.screen.outline"))
                    <= (colW - 30) - f_96547_.m_92852_(Ui.t("off")) - 24
                    ? Ui.t("fob.screen.outline") : Ui.t("fob.screen.outline.short");
            // The click ids sent to the server are fixed numbers: 4 call, 5 gate, 6 repair, 7
            // outline, 8 catapult, 10..12 one drop and 13..15 ten drops of each kind; the server
            // must read them the same way.
            outlineButton = m_142416_(new Ui.UiButton(leftX, bodyY + OUTLINE_Y, colW, 18,
                    outline, Ui.Look.TOGGLE, b -> click(Fobs.OUTLINE)));
            outlineButton.on = data.m_128471_("showZone");
            outlineButton.m_257544_(Tooltip.m_257550_(Ui.t("fob.screen.outline.tip", data.m_128451_("sections"))));

            // OVERVIEW's bottom button: call a raid, or pay to get the villagers back.
            callButton = m_142416_(new Ui.UiButton(leftX, f_97736_ + f_97727_ - 50, colW, 20,
                    Ui.t("fob.screen.call"), Ui.Look.DANGER,
                    b -> click(Fobs.CALL_RAID)));
            // Shown only while planted; clickable when a raid may be called and is possible.
            callButton.f_93624_ = state().equals("planted");
            // Visible and clickable are set apart, so a planted base that may not raid still shows
            // the button, grayed out.
            callButton.f_93623_ = data.m_128471_("mayCallRaid") && data.m_128471_("raidsPossible");
            callButton.m_257544_(Tooltip.m_257550_(Ui.t("fob.screen.call.tip")));

            // The shop's rows: each row's button buys that flare. Buttons
            // are always shown, but a row we cannot buy is shown grayed out.
            for (int i = 0; i < Fobs.SHOP.size(); i++) {
                String id = Fobs.SHOP.get(i);
                int price = data.m_128451_("price." + id);
                Ui.UiButton b = m_142416_(new Ui.UiButton(rightX + shopW - 46,
                        shopRowY(i) + (shopCardH() - 18) / 2, 44, 18, Ui.t("fob.shop.buy"),
                        Ui.Look.PRIMARY, x -> click(Fobs.buyButton(Fobs.SHOP.indexOf(id)))));
                // In creative every price counts as paid.
                boolean afford = data.m_128471_("creative") || data.m_128451_("energy") >= price;
                b.f_93623_ = active() && afford;
                // warning and enabled are never both true: the button is either usable or flagged
                // as short of energy, and neither while the base is not active.
                b.warning = active() && !afford; // short of energy: say so instead of looking broken
                buy.add(b);
            }
            // The gate's build, under the flares. Once placed, it cannot be bought again.
            boolean has = data.m_128471_("hasGate");
            // Each cost entry holds "item", "count" and "have"; tag type 10 selects the list of
            // compounds.
            boolean enough = data.m_128471_("creative") || enough(data.m_128437_("gateCost", 10));
            gateButton = m_142416_(new Ui.UiButton(rightX + shopW - 46, gateRowY() + 3, 44, 18,
                    has ? Ui.t("fob.shop.placed") : Ui.t("fob.shop.buy"), Ui.Look.PRIMARY,
                    x -> click(Fobs.BUY_GATE)));
            gateButton.f_93623_ = active() && !has && enough;
            gateButton.warning = active() && !has && !enough; // can build, but materials are short
            // The gate button is still created for a harvester so gateButton is never null, but it
            // is hidden because that screen has no gate row.
            gateButton.f_93624_ = !harvester();

            // The catapult's build, under the gate's.
            boolean catapultEnough = data.m_128471_("creative") || enough(data.m_128437_("catapultCost", 10));
            catapultButton = m_142416_(new Ui.UiButton(rightX + shopW - 46, catapultRowY() + 3, 44, 18,
                    Ui.t("fob.shop.buy"), Ui.Look.PRIMARY, x -> click(Fobs.BUY_CATAPULT)));
            catapultButton.f_93623_ = active() && catapultEnough;
            catapultButton.warning = active() && !catapultEnough;

            // The repair button does different things depending on how badly the raid went.
            int lost = lost().size();
            int total = data.m_128451_("repairTotal");
            boolean afford = data.m_128471_("creative") || data.m_128451_("energy") >= total;
            // The down branch puts the button at the foot of the shop column, where drawRepair
            // leaves 54 pixels; otherwise it sits in the village column's foot, where drawVillage
            // also leaves 54 when it shows.
            if (down()) {
                // The base is down: the repair button takes the shop column.
                repairButton = m_142416_(new Ui.UiButton(rightX, f_97736_ + f_97727_ - 50, shopW, 20,
                        Ui.t("fob.repair.button", total), Ui.Look.PRIMARY,
                        b -> click(Fobs.REPAIR)));
            } else {
                // Otherwise it brings lost villagers back, from the village column.
                repairButton = m_142416_(new Ui.UiButton(leftX, f_97736_ + f_97727_ - 50, colW, 20,
                        Ui.t("fob.repair.bring", lost, total), Ui.Look.PRIMARY,
                        b -> click(Fobs.REPAIR)));
            }
            // Shown while down, or when villagers are lost outside the planted state.
            repairButton.f_93624_ = !harvester()
                    && (down() || lost > 0 && !state().equals("planted"));
            // A harvester calls no raids.
            if (harvester()) {
                callButton.f_93624_ = false;
            }
            // mayRepair comes from the server; the energy check only decides whether to show the
            // short-of-energy warning.
            repairButton.f_93623_ = data.m_128471_("mayRepair") && afford;
            repairButton.warning = data.m_128471_("mayRepair") && !afford;
            repairButton.m_257544_(Tooltip.m_257550_(Ui.t(
                    down() ? "fob.repair.tip.down" : "fob.repair.tip.lost")));

            // While down, the shop's buttons are hidden.
            if (down()) {
                // This runs after all shop buttons exist, so it can hide them all at once;
                // drawRepair draws in their place.
                for (Ui.UiButton b : buy) {
                    b.f_93624_ = false;
                }
                gateButton.f_93624_ = false;
                catapultButton.f_93624_ = false;
            }
        }

        /** Where RESEARCH draws its icons, for the tooltip of what level N unlocks. */
        private record Hover(int x, int y, ItemStack stack, int level) {}

        private final List<Hover> hoverItems = new java.util.ArrayList<>();
        /** The catapult or route line's bounds, to give it one tooltip. */
        private int[] catapultLine;

        /** The outline toggle's offset below the body top. */
        static final int OUTLINE_Y = 39;

        private int leftX, midX, rightX, bodyY;
        /** Column widths, set in m_7856_. */
        private int colW, shopW;

        // ---- the research tab's two columns ----
        //
        // The left is what research gives: the curve, and for each level what it
        // opens. The right is what you do for it: hand in drops, see your bonuses.

        private int resLeftW() {
            // The left research column takes 55% of the inner width; the right one gets what
            // remains after a 12-pixel gap.
            return (f_97726_ - 24) * 55 / 100;
        }

        private int resRightX() {
            return f_97735_ + 12 + resLeftW() + 12;
        }

        private int resRightW() {
            return f_97735_ + f_97726_ - 12 - resRightX();
        }

        /** The y of the i-th hand-in row on the research tab. */
        private int giveRowY(int i) {
            // Hand-in rows start under the heading line at bodyY + 50 and are 22 apart, matching
            // the drawing loop in drawResearch.
            return bodyY + 50 + 12 + i * 22;
        }

        /** The three drops research is paid in. */
        private static final String[] KINDS = {"emerald", "diamond", "ardent"};
        private final List<Ui.UiButton> give = new java.util.ArrayList<>();

        private void research() {
            give.clear();
            int x = resRightX();
            int w = resRightW();
            boolean open = active();
            // At the top level handing in is closed, so no hand-in button is enabled or warns.
            boolean max = data.m_128451_("level") >= RouteRules.MAX_LEVEL;
            for (int i = 0; i < KINDS.length; i++) {
                final int kind = i;
                int y = giveRowY(i);
                // In creative the count is treated as 99 so the buttons stay enabled.
                int have = data.m_128471_("creative") ? 99 : data.m_128451_("carry." + KINDS[i]);
                Ui.UiButton one = m_142416_(new Ui.UiButton(x + w - 56, y + 1, 24, 18,
                        Component.m_237113_("+1"), Ui.Look.PRIMARY,
                        b -> click(Fobs.RESEARCH + kind)));
                Ui.UiButton ten = m_142416_(new Ui.UiButton(x + w - 30, y + 1, 30, 18,
                        Component.m_237113_("+10"), Ui.Look.PRIMARY,
                        b -> click(13 + kind)));
                // Both buttons of a row follow the same rule; only the amount they send differs.
                for (Ui.UiButton b : List.of(one, ten)) {
                    b.f_93623_ = open && !max && have > 0;
                    b.warning = open && !max && have <= 0;
                    b.m_257544_(Tooltip.m_257550_(Ui.t("fob.research.give.tip", Fobs.researchXp(kind))));
                    give.add(b);
                }
            }
        }

        private boolean down() {
            return state().equals("down");
        }

        /** Whether this FOB's catapult seller serves: a FOB (not a harvester) whose catapult is online. */
        private boolean sells() {
            return !harvester() && data.m_128461_("catapult").equals("online");
        }

        /** The specialty's offers the seller sells, in the order the sell buttons number them. */
        private List<RouteRules.Loot> offers() {
            return RouteRules.options(RouteRules.Slot.SPECIALTY, RouteRules.Specialty.orFirst(data.m_128461_("specialty")));
        }

        /** The seller's offer cells, 82 wide and 20 high, fill the middle and right columns. */
        private int offerCols() {
            return Math.max(1, (f_97735_ + f_97726_ - 12 - midX) / 82);
        }

        /** The x of offer i's cell. */
        private int offerX(int i) {
            return midX + i % offerCols() * 82;
        }

        /** The y of offer i's cell. */
        private int offerY(int i) {
            return bodyY + i / offerCols() * 20;
        }

        /** The seller's tab: a button per lot of each offer, labelled with the items it brings. */
        private void seller() {
            List<RouteRules.Loot> offers = offers();
            for (int i = 0; i < offers.size(); i++) {
                for (int lot = 0; lot < CatapultRules.LOTS.length; lot++) {
                    int id = SupplyCatapult.sellButton(data.m_128451_("sellIndex"), i, lot);
                    int n = CatapultRules.lotSize(offers.get(i)) * CatapultRules.LOTS[lot];
                    int price = CatapultRules.price(CatapultRules.LOTS[lot]);
                    Ui.UiButton b = m_142416_(new Ui.UiButton(offerX(i) + 18 + lot * 30, offerY(i) + 1, 28, 18,
                            Component.m_237113_("x" + n), Ui.Look.PRIMARY, x -> click(id)));
                    // As the shop's rows: grayed and flagged when the Ardent is short.
                    boolean afford = data.m_128471_("creative") || data.m_128451_("energy") >= price;
                    b.f_93623_ = afford;
                    b.warning = !afford;
                    b.m_257544_(Tooltip.m_257550_(Component.m_237113_(n + " ")
                            .m_7220_(GateClient.icon(offers.get(i).id()).m_41786_()).m_130946_(": " + price + " ")
                            .m_7220_(new ItemStack(ObdeVel.ARDENT_ENERGY.get()).m_41786_())));
                }
            }
        }

        /** The seller's tab: the catapult's live preview with its caption, the Ardent on hand, the offers' icons. */
        private void drawSeller(GuiGraphics g) {
            int h = colW * 3 / 4;
            long fob = data.m_128454_("fobId");
            Ui.inset(g, leftX, bodyY, colW, h);
            CatapultView.draw(g, fob, leftX + 1, bodyY + 1, colW - 2, h - 2);
            int y = Ui.wrap(g, f_96547_, CatapultView.caption(CatapultView.of(fob)),
                    leftX, bodyY + h + 4, colW, 0xFFEDF5F8, 3) + 2;
            Ui.text(g, f_96547_, data.m_128471_("creative") ? Ui.t("fob.shop.creative")
                    : Ui.t("fob.shop.energy", data.m_128451_("energy")), leftX, y, 0xFF9FB3BC, colW);
            List<RouteRules.Loot> offers = offers();
            for (int i = 0; i < offers.size(); i++) {
                g.m_280480_(GateClient.icon(offers.get(i).id()), offerX(i), offerY(i) + 2);
            }
        }

        private net.minecraft.nbt.ListTag lost() {
            return data.m_128437_("lost", 10);
        }

        /** The y of the delivery gate's shop row, right under the flares. */
        private int gateRowY() {
            return shopRowY(Fobs.SHOP.size());
        }

        /** A cost card's height: taller when its icons wrap onto a second line. */
        private int costCardH(String key) {
            int costW = 0;
            for (Tag e : data.m_128437_(key, 10)) {
                // Each ingredient takes 12 pixels for its half-size icon plus the width of its
                // count, the same measure costCard wraps on.
                costW += 12 + f_96547_.m_92895_(Integer.toString(((CompoundTag) e).m_128451_("count")));
            }
            // When the icons pass the start of the buy button, the card grows from 24 to 34 to
            // give costCard its second line.
            return rightX + 27 + costW > rightX + shopW - 50 ? 34 : 24;
        }

        private int catapultRowY() {
            // Under whatever sits above it: a harvester has no gate row, so the
            // catapult takes its place.
            return harvester() ? gateRowY() : gateRowY() + costCardH("gateCost") + 4;
        }

        /** Whether every listed ingredient is on hand. */
        private static boolean enough(net.minecraft.nbt.ListTag costs) {
            for (Tag c : costs) {
                CompoundTag t = (CompoundTag) c;
                // An empty cost list counts as enough.
                if (t.m_128451_("have") < t.m_128451_("count")) {
                    return false;
                }
            }
            return true;
        }

        private void click(int id) {
            // The container id lets the server match the click to the menu that is open.
            dev.obdevel.beacon.BeaconNetwork.menuButton(f_97732_.f_38840_, id);
        }

        @Override
        protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
            Ui.panel(g, f_97735_, f_97736_, f_97726_, f_97727_);
            // The name is clipped 32 pixels short of the tabs so it never runs under them.
            Ui.header(g, f_96547_, f_97735_, f_97736_, f_97726_,
                    Component.m_237113_(f_96547_.m_92834_(data.m_128461_("name"), tabsX - f_97735_ - 32)),
                    Ui.t(harvester() ? "harvester.screen.subtitle" : "fob.screen.subtitle"));
            // A harvester ignores the tab and always draws its three columns.
            if (harvester()) {
                drawHarvester(g);
                drawOutput(g);
                drawShop(g);
            } else if (tab == 1) {
                drawResearch(g);
            } else if (tab == 2) {
                drawSeller(g);
            } else {
                drawVillage(g);
                drawTribute(g);
                if (down()) {
                    drawRepair(g);
                } else {
                    drawShop(g);
                }
            }
            String message = data.m_128461_("message");
            // message is a translation key under gui.eternal_defense; an empty one means nothing
            // to show.
            if (!message.isEmpty()) {
                // Success messages show in green, the rest in orange.
                boolean good = message.startsWith("fob.result.bought")
                        || message.equals("fob.result.raid_called")
                        || message.startsWith("fob.result.repaired")
                        || message.equals("fob.result.villagers_back")
                        || message.equals("fob.research.given")
                        || message.equals("fob.research.up")
                        || message.equals("tactical.seller.bought");
                Ui.text(g, f_96547_, Component.m_237115_("gui.eternal_defense." + message),
                        leftX, f_97736_ + f_97727_ - 14, good ? OLIVE : 0xFFFFA36C, f_97726_ - 24);
            }
        }

        /** RESEARCH's tab, in two columns. */
        private void drawResearch(GuiGraphics g) {
            int x = f_97735_ + 12;
            int w = f_97726_ - 24;
            int y = bodyY;
            int xp = data.m_128451_("researchXp");
            int level = data.m_128451_("level");
            // The bar and its ticks are scaled to the xp of the top level, so the top tick sits at
            // the right end.
            int max = RouteRules.RESEARCH_XP[RouteRules.MAX_LEVEL];
            RouteRules.Specialty specialty = RouteRules.Specialty.orFirst(data.m_128461_("specialty"));
            hoverItems.clear();

            // LEFT: what research gives. The hand-in itself lives on the right, next
            // to the buttons.
            GateClient.tributeIcon(g, "research", x, y - 3);
            Component title = Ui.t("fob.research.title");
            Component lv = Ui.t("fob.research.level", level, RouteRules.MAX_LEVEL);
            Ui.text(g, f_96547_, title, x + 20, y + 1, 0xFFC9A24B, w - 28 - f_96547_.m_92852_(lv));
            Ui.right(g, f_96547_, lv, x + w, y + 1, level > 0 ? OLIVE : 0xFF9FB3BC);
            int by = y + 16;
            g.m_280509_(x, by, x + w, by + 6, 0xFF354C59);
            // The fill is capped at the full width when xp goes past the top level's requirement.
            g.m_280509_(x, by, x + (int) Math.round(w * Math.min(1.0, (double) xp / max)),
                    by + 6, OLIVE);
            for (int l = 1; l <= RouteRules.MAX_LEVEL; l++) {
                int tx = x + (int) Math.round(w * RouteRules.RESEARCH_XP[l] / (double) max);
                g.m_280509_(tx - 1, by - 2, tx, by + 8,
                        l <= level ? 0xFFEDF5F8 : 0xFF3D5C6D);
                String n = Integer.toString(l);
                // Level numbers are centered under their ticks but kept inside the bar's right
                // end.
                Ui.text(g, f_96547_, Component.m_237113_(n),
                        Math.min(x + w - f_96547_.m_92895_(n), tx - f_96547_.m_92895_(n) / 2 - 1),
                        by + 10, l <= level ? OLIVE : 0xFF9FB3BC);
            }
            // The points line: the next requirement, what is left, and the level it reaches.
            Component points = level >= RouteRules.MAX_LEVEL
                    ? Ui.t("fob.research.top", xp)
                    : Ui.t("fob.research.points", xp,
                            RouteRules.RESEARCH_XP[level + 1], RouteRules.toNext(xp), level + 1);
            Ui.text(g, f_96547_, points, x, y + 36, 0xFF9FB3BC, w);

            // What each level opens.
            int lw = resLeftW();
            int ly = y + 50;
            Ui.text(g, f_96547_, Ui.t("fob.research.opens"), x, ly, 0xFFC9A24B, lw);
            ly += 12;
            for (int l = 1; l <= RouteRules.MAX_LEVEL; l++) {
                boolean reached = l <= level;
                // Only levels 2 and 4 open loot tiers, 4 and 5; other levels show a bonus line, or
                // the seller line at the catapult seller's level.
                int tier = l == 4 ? 5 : l == 2 ? 4 : 0;
                var items = new java.util.ArrayList<RouteRules.Loot>();
                if (tier > 0) {
                    for (var o : specialty.options()) {
                        if (o.tier() == tier) {
                            items.add(o);
                        }
                    }
                }
                // The level badge, with its number inside.
                g.m_280509_(x, ly + 3, x + 11, ly + 14, reached ? OLIVE : 0xFF354C59);
                Ui.text(g, f_96547_, Component.m_237113_(Integer.toString(l)),
                        x + 3, ly + 5, reached ? 0xFF101418 : 0xFF9FB3BC);
                // The catapult seller's level shows the catapult instead of loot.
                boolean seller = l == dev.obdevel.beacon.CatapultRules.SELLER_LEVEL;
                Component what = seller
                        ? (f_96547_.m_92852_(Ui.t("fob.research.seller")) + 16 + 20 <= lw
                            ? Ui.t("fob.research.seller") : Ui.t("fob.research.seller.short"))
                        : items.isEmpty() ? Ui.t("fob.research.bonus",
                                Math.round(25.0),
                                Math.round(5.0))
                            : Ui.t("fob.research.tier", "-DCBAS".substring(tier, tier + 1));
                // The tier's own color says what rarity this level opens.
                int tw = Math.min(f_96547_.m_92852_(what), lw - 16 - (seller ? 20 : 0));
                // The seller's row uses the heading color.
                Ui.text(g, f_96547_, what, x + 16, ly + 5,
                        reached ? 0xFFEDF5F8 : seller ? 0xFFC9A24B
                            : items.isEmpty() ? 0xFF9FB3BC : GateClient.tierColor(tier),
                        tw);
                if (seller) {
                    ItemStack cat = new ItemStack(ObdeVel.SUPPLY_CATAPULT_ITEM.get());
                    int cx = x + 16 + tw + 4;
                    g.m_280480_(cat, cx, ly + 1);
                    hoverItems.add(new Hover(cx, ly + 1, cat, l));
                    if (!reached) {
                        g.m_280168_().m_85836_();
                        // Raising z to 200 puts the dark veil over the item render, which is drawn
                        // above plain fills; push and pop keep the shift from reaching later
                        // drawing.
                        g.m_280168_().m_252880_(0, 0, 200);
                        g.m_280509_(cx, ly + 1, cx + 16, ly + 17, 0x90101418);
                        g.m_280168_().m_85849_();
                    }
                }
                int ix = x + 16 + tw + 4;
                for (var o : items) {
                    // Icons that would run past the left column are dropped rather than drawn over
                    // the right one.
                    if (ix + 16 > x + lw) {
                        break;
                    }
                    ItemStack stack = GateClient.icon(o.id());
                    g.m_280480_(stack, ix, ly + 1);
                    hoverItems.add(new Hover(ix, ly + 1, stack, l));
                    if (!reached) {
                        g.m_280168_().m_85836_();
                        g.m_280168_().m_252880_(0, 0, 200);
                        g.m_280509_(ix, ly + 1, ix + 16, ly + 17, 0x90101418);
                        g.m_280168_().m_85849_();
                    }
                    ix += 17;
                }
                ly += 18;
            }

            // RIGHT: what you DO for it -- the three drops, and where you stand.
            int rx = resRightX();
            int rw = resRightW();
            int ry = y + 50;
            Ui.text(g, f_96547_, Ui.t("fob.research.give"), rx, ry, 0xFFC9A24B, rw);
            for (int i = 0; i < KINDS.length; i++) {
                int gy = giveRowY(i);
                g.m_280480_(new ItemStack(Fobs.researchItem(i)), rx, gy + 2);
                Ui.text(g, f_96547_, Ui.t("fob.research.worth", Fobs.researchXp(i)),
                        rx + 19, gy + 1, 0xFFEDF5F8, rw - 19 - 60);
                Ui.text(g, f_96547_, data.m_128471_("creative")
                                ? Ui.t("fob.shop.creative.short")
                                : Ui.t("fob.research.carry", data.m_128451_("carry." + KINDS[i])),
                        rx + 19, gy + 11, 0xFF9FB3BC, rw - 19 - 60);
            }
            int ny = giveRowY(KINDS.length) + 4;
            Ui.text(g, f_96547_, Ui.t("fob.research.now"), rx, ny, 0xFFC9A24B, rw);
            ny += 12;
            int iw = GateClient.specialtyIcons(g, specialty.id(), rx, ny);
            Component spec = Component.m_237113_("+" + Math.round(
                            (RouteRules.slotMultiplier(RouteRules.Slot.SPECIALTY, level) - 1) * 100) + "%");
            Ui.text(g, f_96547_, spec, rx + iw + 2, ny + 4, level > 0 ? OLIVE : 0xFF9FB3BC);
            int ox = rx + iw + 2 + f_96547_.m_92852_(spec) + 8;
            for (String slot : List.of("emerald", "mine", "farm")) {
                GateClient.tributeIcon(g, "slot_" + slot, ox, ny);
                ox += 17;
            }
            Ui.text(g, f_96547_, Component.m_237113_("+" + Math.round(
                                (RouteRules.slotMultiplier(RouteRules.Slot.FARM, level) - 1) * 100) + "%"),
                    ox + 1, ny + 4, level > 0 ? OLIVE : 0xFF9FB3BC);
            // While the base is not active, say that handing in is closed.
            if (!active()) {
                Ui.wrap(g, f_96547_, Ui.t("fob.research.closed"), rx, ny + 22, rw, 0xFFFFA36C, 2);
            }
        }

        /** The left column: what the base is doing right now, and what is happening to it. */
        private void drawVillage(GuiGraphics g) {
            int x = leftX, w = colW, y = bodyY;
            String state = state();
            catapultLine = null;
            Ui.chip(g, f_96547_, Ui.t("fob.state." + state), x, y, stateColor(state), w);
            y += 17;
            Ui.text(g, f_96547_, Ui.t("fob.screen.villagers", data.m_128451_("villagers")),
                    x, y, 0xFFEDF5F8, w);
            y += 11;
            Ui.text(g, f_96547_, Ui.t("fob.screen.places",
                            data.m_128451_("beds"), data.m_128451_("jobs")), x, y, 0xFF9FB3BC, w);
            y += 11;
            // Skip past the outline toggle placed in m_7856_.
            y = bodyY + OUTLINE_Y + 22;
            // The catapult's status line, when there is one.
            String cat = data.m_128461_("catapult");
            if (!cat.isEmpty()) {
                Component line = cat.equals("online") ? Ui.t("fob.catapult.online")
                        : Ui.t("fob.catapult.offline." + cat, CatapultRules.SELLER_LEVEL);
                int end = Ui.wrap(g, f_96547_, line, x, y, w,
                                cat.equals("online") ? OLIVE : 0xFF9FB3BC, 2);
                // The bounds are kept for the tooltip in m_88315_; catapultLine is reset to null
                // first so a stale line from an earlier frame gives no tooltip.
                catapultLine = new int[] {x, y, Math.min(w, f_96547_.m_92852_(line)), end - y};
                y = end + 3;
            }
            // The foot keeps 54 pixels when the call button, or the village-column repair button,
            // is shown, and 20 otherwise.
            int bottom = f_97736_ + f_97727_ - (callButton.f_93624_ || repairButton.f_93624_ && !down() ? 54 : 20);

            // An unanswered SOS takes the place of everything below it.
            if (data.m_128471_("sos") && !data.m_128471_("raid")) {
                Ui.card(g, x, y, w, Math.min(48, bottom - y), 0xFFED7369);
                Ui.text(g, f_96547_, Ui.t("fob.screen.sos", sosTime(data.m_128454_("sosLeft"))),
                        x + 8, y + 5, 0xFFED7369, w - 12);
                Ui.wrap(g, f_96547_, Ui.t("fob.screen.sos.how"), x + 8, y + 17,
                        w - 12, 0xFFEDF5F8, 3);
                return;
            }
            // Lost villagers, when no raid is on.
            if (!down() && !lost().isEmpty() && !data.m_128471_("raid")) {
                Ui.text(g, f_96547_, Ui.t("fob.screen.lost", lost().size()), x, y, 0xFFFFA36C, w);
                y += 12;
            }
            if (data.m_128471_("raid")) {
                Ui.card(g, x, y, w, Math.min(56, bottom - y), 0xFFED7369);
                int cx = x + 8, cw = w - 12, cy = y + 5;
                Component head = !data.m_128441_("waves")
                        ? Ui.t("fob.screen.raid.far")
                        : data.m_128451_("wave") == 0 ? Ui.t("fob.screen.raid.first")
                                : Ui.t("fob.screen.raid", data.m_128451_("wave"),
                                        data.m_128451_("waves"), data.m_128451_("raiders"));
                Ui.text(g, f_96547_, head, cx, cy, 0xFFED7369, cw);
                cy += 12;
                int start = data.m_128451_("raidStart");
                int alive = data.m_128451_("raidAlive");
                Ui.text(g, f_96547_, Ui.t("fob.screen.raid.villagers",
                        alive, start, (start + 1) / 2), cx, cy, 0xFFEDF5F8, cw);
                cy += 11;
                Ui.bar(g, cx, cy, cw - 4, 5, start <= 0 ? 0 : alive / (float) start,
                        alive * 2 < start + 2 ? 0xFFED7369 : OLIVE);
                cy += 9;
                Ui.text(g, f_96547_, Ui.t("fob.screen.raid.open"), cx, cy, 0xFF9FB3BC, cw);
            } else {
                // What the base is doing, or why no raid can be called.
                Component about = !data.m_128471_("raidsPossible") && state.equals("planted")
                        ? Ui.t("fob.screen.about.no_raids")
                        : Ui.t("fob.screen.about." + state);
                // The line count follows the height left, about 10 pixels a line, and is never
                // below 1.
                Ui.wrap(g, f_96547_, about, x, y, w, state.equals("down") ? 0xFFFFA36C : 0xFF9FB3BC, Math.max(1, (bottom - y) / 10));
            }
        }

        /** The harvester's left column: its state, zone and route. */
        private void drawHarvester(GuiGraphics g) {
            int x = leftX, w = colW, y = bodyY;
            catapultLine = null;
            Ui.chip(g, f_96547_, Ui.t("harvester.state"), x, y, OLIVE, w);
            y += 17;
            Ui.text(g, f_96547_, Ui.t("harvester.screen.zone", 9),
                    x, y, 0xFFEDF5F8, w);
            y += 11;
            y = bodyY + OUTLINE_Y + 22;
            // How the route to the harvester stands.
            String route = data.m_128461_("route");
            Component line = route.equals("open") ? Ui.t("harvester.route.open")
                    : Ui.t("harvester.route." + route);
            int end = Ui.wrap(g, f_96547_, line, x, y, w,
                    route.equals("open") ? OLIVE : 0xFFFFA36C, 3);
            catapultLine = new int[] {x, y, Math.min(w, f_96547_.m_92852_(line)), end - y};
            y = end + 3;
            int bottom = f_97736_ + f_97727_ - 20;
            Ui.wrap(g, f_96547_, Ui.t("harvester.screen.about",
                    4), x, y, w, 0xFF9FB3BC,
                    Math.max(1, (bottom - y) / 10));
        }

        /** The harvester's middle column: what it makes, and when the next box comes. */
        private void drawOutput(GuiGraphics g) {
            int x = midX, w = colW, y = bodyY;
            int bottom = f_97736_ + f_97727_ - 20;
            Ui.text(g, f_96547_, Ui.t("harvester.output.title"), x, y + 2, 0xFFC9A24B, w);
            Ui.rule(g, x + f_96547_.m_92852_(Ui.t("harvester.output.title")) + 6, y + 6,
                    Math.max(0, w - f_96547_.m_92852_(Ui.t("harvester.output.title")) - 6));
            y += 16;
            int iw = GateClient.specialtyIcons(g, "infected", x, y - 3) + 3;
            y = Ui.wrap(g, f_96547_, Ui.t("gate.specialty.infected"), x + iw, y, w - iw, 0xFFEDF5F8, 2) + 3;
            ItemStack stack = new ItemStack(InfectionBlocks.INFECTED_ARDENT.get());
            g.m_280480_(stack, x, y + 2);
            Ui.text(g, f_96547_, stack.m_41786_(), x + 19, y, 0xFFEDF5F8, w - 19);
            Ui.text(g, f_96547_, Ui.t("harvester.output.rate", data.m_128451_("perHour")),
                    x + 19, y + 10, 0xFF5AE2DF, w - 19);
            y += 24;
            double have = data.m_128459_("harvested");
            int batch = Math.max(1, data.m_128451_("batch"));
            Ui.text(g, f_96547_, Ui.t("harvester.output.waiting",
                            GateClient.number(Math.floor(have * 10) / 10.0), batch), x, y, 0xFFEDF5F8, w);
            y += 11;
            Ui.bar(g, x, y, w - 4, 5, (float) Math.min(1, have / batch), OLIVE);
            y += 9;
            long next = data.m_128454_("nextBox");
            if (next > 0) {
                // The tick count left is reduced by the time since the data arrived, 50 ms a tick,
                // so the timer counts down between updates; 0 or less means no timer and is left
                // as it is.
                next = Math.max(0, next - (net.minecraft.Util.m_137550_() - receivedAt) / 50);
            }
            Component when = !data.m_128461_("route").equals("open")
                    ? Ui.t("harvester.output.stopped")
                    : data.m_128451_("boxes") > 0 ? Ui.t("harvester.output.throwing")
                    : Ui.t("harvester.output.next", GateClient.time(next));
            y = Ui.wrap(g, f_96547_, when, x, y, w,
                    data.m_128461_("route").equals("open") ? 0xFFEDF5F8 : 0xFFFFA36C, rows(y, bottom, 2)) + 2;
            if (y + 20 <= bottom) {
                Ui.wrap(g, f_96547_, Ui.t("harvester.output.where"), x, y, w, 0xFF9FB3BC,
                        rows(y, bottom, 3));
            }
        }

        /** The middle column: what the village is earning you. */
        private void drawTribute(GuiGraphics g) {
            int x = midX, w = colW, y = bodyY;
            Ui.text(g, f_96547_, Ui.t("fob.tribute.title"), x, y + 2, 0xFFC9A24B, w);
            Ui.rule(g, x + f_96547_.m_92852_(Ui.t("fob.tribute.title")) + 6, y + 6,
                    Math.max(0, w - f_96547_.m_92852_(Ui.t("fob.tribute.title")) - 6));
            y += 16;
            int iw = GateClient.specialtyIcons(g, data.m_128461_("specialty"), x, y - 3) + 3;
            y = Ui.wrap(g, f_96547_, Ui.t("fob.tribute.specialty",
                            Ui.t("gate.specialty." + data.m_128461_("specialty")), data.m_128451_("level")),
                    x + iw, y, w - iw, 0xFF9FB3BC, 2) + 3;
            net.minecraft.nbt.ListTag slots = data.m_128437_("slots", 10);
            double perHour = data.m_128459_("tripsPerHour");
            for (int i = 0; i < slots.size(); i++) {
                CompoundTag s = slots.m_128728_(i);
                boolean on = s.m_128471_("on");
                ItemStack stack = GateClient.icon(s.m_128461_("item"));
                g.m_280480_(stack, x, y + 2);
                Ui.text(g, f_96547_, stack.m_41786_(), x + 19, y, on ? 0xFFEDF5F8 : 0xFF9FB3BC, w - 19);
                Ui.text(g, f_96547_,
                        on ? GateClient.rate(s.m_128459_("perTrip"), 0) : Ui.t("fob.tribute.off"),
                        x + 19, y + 10, on ? 0xFF5AE2DF : 0xFF9FB3BC, w - 19);
                // Slot rows are 24 apart at a 300 window height and 21 below it.
                y += f_97727_ >= 300 ? 24 : 21;
            }
            int bottom = f_97736_ + f_97727_ - 20;
            if (!data.m_128471_("hasRoute")) {
                Ui.wrap(g, f_96547_, Ui.t("fob.tribute.no_route"), x, y + 2, w, 0xFFFFA36C, Math.max(1, (bottom - y) / 10));
                return;
            }

            long next = data.m_128454_("nextIn");
            // A negative nextIn means paused and is not counted down.
            if (next >= 0) {
                next = Math.max(0, next - (net.minecraft.Util.m_137550_() - receivedAt) / 50);
            }
            y = Ui.wrap(g, f_96547_, next >= 0 ? Ui.t("fob.tribute.next", GateClient.time(next))
                            : Ui.t("fob.tribute.paused"),
                    x, y + 2, w, next >= 0 ? 0xFFEDF5F8 : 0xFF9FB3BC, rows(y, bottom, 2)) - 1;
            if (perHour > 0 && y + 10 <= bottom) {
                y = Ui.wrap(g, f_96547_, Ui.t("fob.tribute.trips", GateClient.number(perHour)),
                        x, y + 2, w, 0xFF9FB3BC, rows(y, bottom, 2)) - 1;
            }
            if (y + 10 <= bottom) {
                y = Ui.wrap(g, f_96547_,
                        Ui.t("fob.tribute.storage", data.m_128451_("stored"), data.m_128451_("depotSlots")),
                        x, y + 2, w, data.m_128471_("full") ? 0xFFFFA36C : 0xFF9FB3BC, rows(y, bottom, 2)) - 1;
            }
            // Where the goods end up, if it fits.
            int hint = Ui.lines(f_96547_, Ui.t("fob.tribute.where"), w);
            // The hint is drawn only if it takes at most 3 lines and all of them fit, so it is
            // never cut short.
            if (hint <= 3 && hint <= rows(y + 2, bottom, 3) && y + 4 + hint * 11 <= bottom) {
                Ui.wrap(g, f_96547_, Ui.t("fob.tribute.where"), x, y + 4, w, 0xFF9FB3BC, hint);
            }
        }

        /** How many text lines fit between y and the bottom line, capped at max. */
        private static int rows(int y, int bottom, int max) {
            // One line is 11 pixels, with 2 kept above the bottom; the result is never below 1, so
            // one line may be drawn even with no room.
            return Math.max(1, Math.min(max, (bottom - y - 2) / 11));
        }

        /** The shop column while the base is down: who was lost and what repair costs. */
        private void drawRepair(GuiGraphics g) {
            int x = rightX, w = shopW, y = bodyY;
            int bottom = f_97736_ + f_97727_ - 54;
            Ui.text(g, f_96547_, Ui.t("fob.repair.title"), x, y + 2, 0xFFED7369, w);
            Ui.rule(g, x + f_96547_.m_92852_(Ui.t("fob.repair.title")) + 6, y + 6,
                    w - f_96547_.m_92852_(Ui.t("fob.repair.title")) - 6);
            y += 16;
            net.minecraft.nbt.ListTag lost = lost();
            // list their names if we have room, otherwise just how much it will cost.
            int rows = Math.max(0, (bottom - y - 40) / 20);
            // When not all fit, one row is given up for the "more" line that sums the rest.
            int shown = lost.size() > rows ? Math.max(0, rows - 1) : lost.size();
            if (lost.isEmpty()) {
                Ui.text(g, f_96547_, Ui.t("fob.repair.none"), x, y, 0xFF9FB3BC, w);
                y += 12;
            }
            for (int i = 0; i < shown; i++) {
                CompoundTag r = lost.m_128728_(i);

                Ui.text(g, f_96547_, Component.m_237113_(r.m_128461_("name")), x, y, 0xFFEDF5F8, w - 24);
                price(g, r.m_128451_("cost"), x + w, y);
                Ui.text(g, f_96547_, trade(r.m_128461_("profession"), r.m_128451_("level")), x + 6, y + 9, 0xFF9FB3BC, w - 30);
                y += 20;
            }
            if (shown < lost.size()) {
                int rest = 0;
                for (int i = shown; i < lost.size(); i++) {
                    rest += lost.m_128728_(i).m_128451_("cost");
                }
                Ui.text(g, f_96547_, Ui.t("fob.repair.more", lost.size() - shown), x, y, 0xFF9FB3BC, w - 24);
                price(g, rest, x + w, y);
                y += 12;
            }
            Ui.text(g, f_96547_, Ui.t("fob.repair.base"), x, y, 0xFFEDF5F8, w - 24);
            price(g, data.m_128451_("repairBase"), x + w, y);
            y += 12;
            Ui.rule(g, x, y + 1, w);
            y += 5;
            Ui.text(g, f_96547_, Ui.t("fob.repair.total", data.m_128451_("repairTotal")),
                    x, y, 0xFFC9A24B, w);
            y += 11;
            Ui.text(g, f_96547_, data.m_128471_("creative")
                            ? Ui.t("fob.shop.creative")
                            : Ui.t("fob.shop.energy", data.m_128451_("energy")),
                    x, y, 0xFF9FB3BC, w);
            y += 11;
            // A base that was never activated gets a warning, if there is room.
            if (!data.m_128471_("activated") && y < bottom) {
                Ui.wrap(g, f_96547_, Ui.t("fob.repair.never_won"), x, y, w, 0xFFFFA36C, Math.max(1, (bottom - y) / 10));
            }
        }

        /** A repair number with the ardent orb beside it, so "486" names its currency. */
        private void price(GuiGraphics g, int amount, int right, int y) {
            MutableComponent n = Component.m_237113_(Integer.toString(amount));
            // The number ends 10 pixels from the right edge, leaving room for the half-size orb.
            int nx = right - f_96547_.m_92852_(n) - 10;
            Ui.text(g, f_96547_, n, nx, y, 0xFF5AE2DF, 30);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(right - 8, y, 0.0F);
            g.m_280168_().m_85841_(0.5F, 0.5F, 1.0F);
            g.m_280480_(new ItemStack(ObdeVel.ARDENT_ENERGY.get()), 0, 0);
            g.m_280168_().m_85849_();
        }

        /** The buy card: one row per flare, the delivery gate and the catapult under them. */
        private void drawShop(GuiGraphics g) {
            int x = rightX, w = shopW, y = bodyY;
            Ui.text(g, f_96547_, Ui.t("fob.shop.title"), x, y + 2, 0xFFC9A24B, w);
            Ui.rule(g, x + f_96547_.m_92852_(Ui.t("fob.shop.title")) + 6, y + 6,
                    w - f_96547_.m_92852_(Ui.t("fob.shop.title")) - 6);
            int ch = shopCardH();
            int pad = (ch - 16) / 2;
            int low = ch - 10;
            for (int i = 0; i < Fobs.SHOP.size(); i++) {
                String id = Fobs.SHOP.get(i);
                int ry = shopRowY(i);
                int price = data.m_128451_("price." + id);
                // Lit while the base is active, dark otherwise.
                Ui.card(g, x, ry, w, ch, active() ? OLIVE : 0xFF3D5C6D);
                ItemStack stack = new ItemStack(flare(id));
                g.m_280480_(stack, x + 7, ry + pad);
                Ui.text(g, f_96547_, stack.m_41786_(), x + 27, ry + pad - 1,
                        active() ? 0xFFEDF5F8 : 0xFF9FB3BC, w - 27 - 50);
                // The price with a small ardent orb before it; orange when it cannot be paid.
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(x + 27, ry + low - 1, 0.0F);
                g.m_280168_().m_85841_(0.5F, 0.5F, 1.0F);
                g.m_280480_(new ItemStack(ObdeVel.ARDENT_ENERGY.get()), 0, 0);
                g.m_280168_().m_85849_();
                boolean afford = data.m_128471_("creative") || data.m_128451_("energy") >= price;
                // Price is shown orange when energy is short, the same test as the buy button.
                Ui.text(g, f_96547_, Component.m_237113_(Integer.toString(price)), x + 37, ry + low, afford ? 0xFF5AE2DF : 0xFFFFA36C, 30);
            }
            // The delivery gate sits under the flares but is priced differently: materials instead of ardent.
            if (!harvester()) {
                costCard(g, x, gateRowY(), w,
                        new ItemStack(ObdeVel.DELIVERY_GATE_ITEM.get()), "gateCost");
            }
            // The catapult's card, under the gate's.
            costCard(g, x, catapultRowY(), w,
                    new ItemStack(ObdeVel.SUPPLY_CATAPULT_ITEM.get()), "catapultCost");
            // Text under the shop begins below the catapult card, whose height also depends on
            // wrapping.
            int ny = catapultRowY() + costCardH("catapultCost") + 4;
            // The energy on hand, under the cards.
            int bottom = f_97736_ + f_97727_ - 20;
            Ui.text(g, f_96547_, data.m_128471_("creative")
                            ? Ui.t("fob.shop.creative")
                            : Ui.t("fob.shop.energy", data.m_128451_("energy")),
                    x, ny, 0xFF9FB3BC, w);
            ny += 12;
            // Closed while the base is not active.
            if (!active()) {
                Ui.wrap(g, f_96547_, Ui.t("fob.shop.closed"), x, ny, w, 0xFFFFA36C, Math.max(1, (bottom - ny) / 10));
                return;
            }
            // A harvester shows no platform or cannon warnings.
            if (harvester()) {
                return;
            }
            if (!data.m_128471_("hasPlatform") && ny < bottom) {
                ny = Ui.wrap(g, f_96547_, Ui.t("fob.shop.no_platform"),
                        x, ny, w, 0xFFFFA36C, Math.max(1, Math.min(3, (bottom - ny) / 10))) + 2;
            }
            if (!data.m_128471_("hasCannon") && ny < bottom) {
                Ui.wrap(g, f_96547_, Ui.t("fob.shop.no_cannon"),
                        x, ny, w, 0xFFFFA36C, Math.max(1, Math.min(3, (bottom - ny) / 10)));
            }
        }

        /**
         * One build, read the way it costs: the thing itself, then each
         * ingredient you hold in enough, or short.
         */
        private void costCard(GuiGraphics g, int x, int y, int w, ItemStack item, String list) {
            net.minecraft.nbt.ListTag costs = data.m_128437_(list, 10);
            // Two rows of ingredients when they do not fit on one: a wrapped row
            // is better than an ingredient that draws on top of the next one.
            int cardH = costCardH(list);
            Ui.card(g, x, y, w, cardH, active() ? OLIVE : 0xFF3D5C6D);
            g.m_280480_(item, x + 7, y + 4);
            Ui.text(g, f_96547_, item.m_41786_(), x + 27, y + 3,
                    active() ? 0xFFEDF5F8 : 0xFF9FB3BC, w - 27 - 50);
            int cx = x + 27;
            int cy = y + 13;
            for (Tag e : costs) {
                CompoundTag c = (CompoundTag) e;
                ItemStack icon = ItemStack.m_41712_(c.m_128469_("item"));
                boolean short_ = !data.m_128471_("creative") && c.m_128451_("have") < c.m_128451_("count");
                MutableComponent n = Component.m_237113_(Integer.toString(c.m_128451_("count")));
                int cw = 12 + f_96547_.m_92852_(n);
                // Only the first line wraps; a third line is never started, so costCardH's two
                // heights always hold the icons.
                if (cy == y + 13 && cx + cw > x + w - 50) {
                    cx = x + 27;
                    cy = y + 23;
                }
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(cx, cy, 0.0F);
                g.m_280168_().m_85841_(0.5F, 0.5F, 1.0F);
                g.m_280480_(icon, 0, 0);
                g.m_280168_().m_85849_();
                Ui.text(g, f_96547_, n, cx + 9, cy + 1, short_ ? 0xFFFFA36C : 0xFF9FB3BC, 30);
                cx += cw;
            }
        }

        @Override
        protected void m_280003_(GuiGraphics g, int mx, int my) {
            // Labels are drawn on the panel in m_7286_ instead.
        }

        @Override
        public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
            // The background goes first so super's widgets draw on top of it.
            m_280273_(g);
            super.m_88315_(g, mx, my, partial);

            // On the research tab, an icon's tooltip names it and the level that opens it.
            if (tab == 1) {
                for (Hover h : hoverItems) {
                    if (Ui.inside(mx, my, h.x(), h.y(), 16, 16)) {
                        g.m_280666_(f_96547_, List.of(h.stack().m_41786_(),
                                Ui.t("fob.research.opens.at", h.level())), mx, my);
                        // Only one tooltip is drawn a frame, so each match returns.
                        return;
                    }
                }
                return;
            }
            // The seller's buttons carry their own tooltips.
            if (tab == 2) {
                return;
            }

            // The catapult or route line explains itself in a tooltip.
            if (catapultLine != null && Ui.inside(mx, my,
                    catapultLine[0], catapultLine[1], catapultLine[2], catapultLine[3])) {
                g.m_280245_(f_96547_, f_96547_.m_92923_(
                        Ui.t(harvester() ? "harvester.route.tip" : "fob.catapult.tip"), 200), mx, my);
                return;
            }

            if (down()) {
                // The shop's tooltips are skipped while the base is down, since drawRepair fills
                // that column.
                return; // the shop is hidden while down
            }

            // The flare's own tooltip over its card.
            for (int i = 0; i < Fobs.SHOP.size(); i++) {
                int ry = shopRowY(i);
                // The card's hover area stops 50 short of the right, leaving the buy button its
                // own hover.
                if (Ui.inside(mx, my, rightX, ry, shopW - 50, shopCardH())) {
                    g.m_280153_(f_96547_, new ItemStack(flare(Fobs.SHOP.get(i))), mx, my);
                    return;
                }
            }
            // What the catapult does, over its card.
            if (harvester() && Ui.inside(mx, my, rightX, catapultRowY(), shopW - 50, 24)) {
                g.m_280666_(f_96547_, List.of(
                        new ItemStack(ObdeVel.SUPPLY_CATAPULT_ITEM.get()).m_41786_(),
                        Ui.t("harvester.shop.catapult.tip")), mx, my);
                return;
            }
            if (Ui.inside(mx, my, rightX, catapultRowY(), shopW - 50, 24)) {
                g.m_280666_(f_96547_, List.of(
                        new ItemStack(ObdeVel.SUPPLY_CATAPULT_ITEM.get()).m_41786_(),
                        Ui.t("fob.shop.catapult.tip", CatapultRules.SELLER_LEVEL)), mx, my);
                return;
            }

            if (!harvester() && Ui.inside(mx, my, rightX, gateRowY(), shopW - 50, 24)) {
                g.m_280666_(f_96547_, List.of(
                        new ItemStack(ObdeVel.DELIVERY_GATE_ITEM.get()).m_41786_(),
                        Ui.t(data.m_128471_("hasGate")
                                ? "fob.shop.gate.placed" : "fob.shop.gate.tip")), mx, my);
                return;
            }
            // A BUY button grays out for two very different reasons: closed for
            // business, and short of energy.
            for (int i = 0; i < buy.size(); i++) {
                // Only a disabled button under the mouse explains itself; an enabled one needs no
                // tooltip.
                if (buy.get(i).m_274382_() && !buy.get(i).f_93623_) {
                    g.m_280666_(f_96547_,
                            List.of(Ui.t(active() ? "fob.result.no_energy" : "fob.shop.closed")), mx, my);
                    return;
                }
            }
        }
    }
}
