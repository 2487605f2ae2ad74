/*
 * Draws and drives a container screen for a drink station: a brewing-stand well with fuel, arrow
 * and bubble gauges, a grid of stored bottles, and an order column with pot or latte tabs, pot
 * chips, an effect palette, mix slots, a sweetener tank and a preview line. Almost everything
 * shown is read on each frame from the one tag returned by view(), so the screen keeps only its
 * own palette page, notice timer and dialog flag. Clicks never edit that tag; they become integer
 * ids sent through BeaconNetwork.menuButton, and the next view redraws the outcome. The primary
 * button alone may stay local, opening a modal replace dialog that takes all mouse and key input
 * until it is confirmed, cancelled or made moot by a changed view.
 */
package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Drink Station UI, drawn against the game's own {@code brewing_stand.png}: a compact
 * brewing stand (flame, brew arrow and bubbles sampled from the real sheet), a bottle
 * storage grid and an order panel.
 */
final class DrinkStationScreen extends AbstractContainerScreen<DrinkStationMenu> {
    /**
     * Every stand graphic is cut from this one sheet: the well at BREW_U, BREW_V, the fuel bar at
     * u 176 v 29, the brew arrow at u 176 v 0 and the bubbles at u 185.
     */
    static final ResourceLocation STAND =
            new ResourceLocation("minecraft", "textures/gui/container/brewing_stand.png");
    /** Tier accents, I..IV. */
    static final int[] TIER = {-3562933, -6507686, -2522550, -9510790};
    /**
     * The panel is 424 by 238 and the constructor assigns these as the screen size; the order
     * column starts 192 pixels in and spans 224, so it ends at 416, 8 pixels short of the right
     * edge.
     */
    static final int W = 424;
    static final int H = 238;
    static final int RX = 192; // right column
    static final int RW = 224;
    /** Sweetener slot and tank colour. */
    static final int SYRUP = -2992774;
    /** Bubble heights per animation frame, read from the bubble sprite (185,29). */
    static final int[] BUBBLES = {29, 24, 20, 16, 11, 6, 0};

    /**
     * These three values are only compared inside this class (ctaMode, primaryFace, primaryTip and
     * the render override); none of them is ever sent through action().
     */
    static final int BREW = 0;    // primary button brews
    static final int GATHER = 1;  // primary button fetches from storage
    static final int MISSING = 2; // blocked for a reason storage cannot fix

    /**
     * Problems storage can actually solve when the chosen drink needs exactly these.
     */
    static final Set<String> GATHERABLE =
            Set.of("empty", "missing", "extra", "cup");
    /**
     * Created in m_7856_ and created anew each time it runs; the background and render passes
     * reset their visible, active and selected flags on every frame from the view, so no other
     * code needs to keep them in step.
     */
    Ui.UiButton potTab, latteTab, primary, takeBack, clear, steps, upgrade, replaceYes, replaceNo;
    /**
     * True while the replace dialog is open. Only the primary button sets it, and only when
     * replacing() holds; the Yes and No buttons, Escape, a new call to m_7856_ and a view in which
     * replacing() no longer holds all clear it.
     */
    boolean confirming;
    /**
     * Always exactly three chip buttons in pot order, so index i here matches entry i of the Pots
     * list and the POT + i id sent on click.
     */
    final List<Ui.UiButton> pots = new ArrayList<>();
    /**
     * Holds only the tiles of the current palette page; buildTiles removes them from the screen
     * and refills the list.
     */
    final List<Tile> tiles = new ArrayList<>();
    Ui.UiButton nextPage;
    /**
     * Zero-based palette page. The page-turn button only ever adds one, and buildTiles wraps it
     * with a modulo, so turning past the last page lands back on page 0.
     */
    int tilePage;

    /** Last seen notice sequence and when it arrived, so the notice times out. */
    private int lastNotice;
    private long noticeAt;

    /**
     * The panel size is set here, before any layout runs, because every position below is an
     * offset from the panel's left and top, which depend on that size.
     */
    DrinkStationScreen(DrinkStationMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    /**
     * The only source of server state in this screen; helpers call it again each time instead of
     * caching it, so each draw sees the latest view.
     */
    private CompoundTag view() { return f_97732_.view; }

    /**
     * The one way this screen changes anything. Each id is a DrinkStationMenu base plus an offset,
     * e.g. the third pot chip sends POT + 2, a tile sends EFFECT + its catalogue index.
     */
    private void action(int id) { BeaconNetwork.menuButton(f_97732_.f_38840_, id); }

    /**
     * Clamps mk - 1 into 0..3 before indexing TIER, so a tier of 0 or below uses the first accent
     * and 5 or above uses the fourth instead of going out of bounds.
     */
    private int accent() { return TIER[Math.max(0, Math.min(3, f_97732_.mk - 1))]; }

    /**
     * False hides every order control and draws the locked card in their place; the background
     * pass checks it on each frame.
     */
    private boolean mixing() { return DrinkRules.tier(f_97732_.mk).mixing(); }

    private boolean latte() { return view().m_128471_("Latte"); }

    /**
     * An order counts as explicit once the Order array has any entry; the clear button, GATHER and
     * MISSING modes and the gather hints all apply only then.
     */
    private boolean explicit() { return view().m_128465_("Order").length > 0; }

    /** Looks up an effect by registry id; null if it is not registered. */
    static MobEffect effect(ResourceLocation id) {
        return ForgeRegistries.MOB_EFFECTS.getValue(id);
    }

    /**
     * A null effect draws nothing, so callers can pass an effect() lookup directly even for an id
     * the registry does not hold.
     */
    static void effectIcon(GuiGraphics g, MobEffect e, int x, int y, int size) {
        if (e == null) {
            return;
        }
        TextureAtlasSprite sprite =
                Minecraft.m_91087_().m_91306_().m_118732_(e);
        g.m_280159_(x, y, 0, size, size, sprite);
    }

    /** One orderable effect in the palette, an icon button with a fit-coloured ring. */
    final class Tile extends Button {
        /**
         * Absolute catalogue index, not the position on the page: it is the offset sent with
         * EFFECT, the index into the Fit array and the index into the catalogue.
         */
        final int index;

        Tile(int x, int y, int index) {
            super(x, y, DrinkStationMenu.TILE, DrinkStationMenu.TILE, Component.m_237119_(),
                    b -> DrinkStationScreen.this.action(DrinkStationMenu.EFFECT + index),
                    f_252438_);
            this.index = index;
        }

        /** Server-supplied fit for this tile: 0 nothing, 2 ready, 3 or more chosen. */
        int fit() {
            // An index past the end of Fit reads as 0, so a tile the server has not yet sent a fit
            // for draws dimmed as "nothing fits".
            int[] f = view().m_128465_("Fit");
            return index < f.length ? f[index] : 0;
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mx, int my, float partial) {
            // Draw order matters: background fill, icon, dimming veil over the icon, then a
            // one-pixel ring on each edge, then for chosen tiles a dark corner patch under the
            // check. Example: fit 0 without hover gets the veil; fit 2 without hover gets no veil
            // and ring -12755859; fit 4 gets the check in -23700 instead of -10820897.
            int x = m_252754_(), y = m_252907_();
            int s = DrinkStationMenu.TILE;
            int fit = fit();
            boolean chosen = fit >= 3;
            boolean hover = m_198029_();
            g.m_280509_(x, y, x + s, y + s, chosen ? -15252918 : -16117224);
            // The tile may outlive a catalogue that shrank since buildTiles ran, so the icon is
            // drawn only for an index still in range.
            if (index < f_97732_.catalogue.size()) {
                effectIcon(g, effect(f_97732_.catalogue.get(index)), x + 1, y + 1, 16);
            }
            if (!chosen && !hover) {
                if (fit == 0) {
                    // Nothing fits — dim it.
                    g.m_280509_(x + 1, y + 1, x + s - 1, y + s - 1, -1610612736);
                }
            }
            // Ring colour priority is chosen, then hover, then fit 2, then the idle colour; a
            // hovered tile with fit 0 therefore gets the hover ring and no veil.
            int ring = chosen ? -10820897 : hover ? -1182216
                    : fit == 2 ? -12755859 : -14006955;
            g.m_280509_(x, y, x + s, y + 1, ring);
            g.m_280509_(x, y + s - 1, x + s, y + s, ring);
            g.m_280509_(x, y, x + 1, y + s, ring);
            g.m_280509_(x + s - 1, y, x + s, y + s, ring);
            if (chosen) {
                // Check mark, bottom right, on chosen tiles.
                g.m_280509_(x + 10, y + 10, x + s - 1, y + s - 1, -536210920);
                Ui.check(g, x + 11, y + 11, fit == 4 ? -23700 : -10820897);
            }
        }
    }

    @Override
    protected void m_7856_() {
        // Emptying both lists first means they only ever hold widgets created by this call, never
        // buttons left over from an earlier one.
        super.m_7856_();
        pots.clear();
        tiles.clear();

        int tabsY = f_97736_ + DrinkStationMenu.TAB_Y;
        potTab = m_142416_(new Ui.UiButton(f_97735_ + RX, tabsY, 72, 15, Component.m_237119_(),
                Ui.Look.TAB, b -> action(DrinkStationMenu.MODE_POT))
                        .painter((g, self, h) -> tab(g, self, new ItemStack(ObdeVel.BREW_POT_ITEM.get()),
                                "drinks.tab.pot")).noLabel());
        latteTab = m_142416_(new Ui.UiButton(f_97735_ + RX + 76,
                tabsY, 72, 15, Component.m_237119_(), Ui.Look.TAB, b -> action(DrinkStationMenu.MODE_LATTE))
                        .painter((g, self, h) -> tab(g, self, new ItemStack(ObdeVel.PAPER_CUP.get()),
                                "drinks.tab.latte")).noLabel());

        // Three chips are always made; the background pass hides those past the Pots list size, so
        // two pots show two chips.
        for (int i = 0; i < 3; i++) {
            final int index = i;
            pots.add(m_142416_(new Ui.UiButton(
                    f_97735_ + RX + i * DrinkStationMenu.POT_PITCH,
                    f_97736_ + DrinkStationMenu.POTS_Y, DrinkStationMenu.POT_W, 18, Component.m_237119_(), Ui.Look.ROW,
                    b -> action(DrinkStationMenu.POT + index))
                    .painter((g, self, h) -> potChip(g, self, index)).noLabel()));
        }

        int by = f_97736_ + DrinkStationMenu.BUTTON_Y;
        primary = m_142416_(new Ui.UiButton(
                f_97735_ + RX, by, 100, 16, Component.m_237119_(),
                Ui.Look.PRIMARY, b -> {
                    // MISSING sends nothing. BREW over a full pot only opens the dialog, and then
                    // REPLACE from the Yes button is what reaches the server; otherwise BREW is
                    // sent directly.
                    int mode = ctaMode();
                    if (mode == GATHER) {
                        action(DrinkStationMenu.GATHER);
                    } else if (mode == BREW) {
                        if (replacing()) {
                            confirming = true;
                        } else {
                            action(DrinkStationMenu.BREW);
                        }
                    }
                }).painter(this::primaryFace).noLabel());
        takeBack = m_142416_(new Ui.UiButton(
                f_97735_ + RX + 104, by, 62, 16, Ui.t("drinks.take_back"),
                Ui.Look.NORMAL, b -> action(DrinkStationMenu.TAKE_BACK)));
        clear = m_142416_(new Ui.UiButton(
                f_97735_ + RX + 170, by, 54, 16, Ui.t("drinks.clear"),
                Ui.Look.NORMAL, b -> action(DrinkStationMenu.CLEAR)));

        // Batch dial: shows the batch steps times ten.
        steps = m_142416_(new Ui.UiButton(f_97735_ + RX + RW - 42,
                f_97736_ + DrinkStationMenu.SLOT_Y + 1, DrinkStationMenu.STEPS_W, 14, Component.m_237119_(), Ui.Look.NORMAL,
                b -> action(DrinkStationMenu.STEPS))
                .painter((g, self, h) -> Ui.text(g, f_96547_,
                        Ui.t("drinks.steps", view().m_128451_("Steps") * 10),
                        self.m_252754_() + 4, self.m_252907_() + 3,
                        self.f_93623_ ? -1182216 : -9140081, self.m_5711_() - 6))
                .noLabel());
        // Upgrade button, beside the stand.
        upgrade = m_142416_(new Ui.UiButton(f_97735_ + 118, f_97736_ + 82, 58, 14,
                Component.m_237119_(), Ui.Look.NORMAL,
                b -> action(DrinkStationMenu.UPGRADE)).painter(this::upgradeFace).noLabel());
        // Both dialog buttons are placed around x 212 and y 119 from the panel's corner, the same
        // centre confirmation() uses for the dialog: that gives a dialog top of 75 and a button
        // row at 141, 66 pixels into the 96-pixel dialog.
        replaceYes = m_142416_(new Ui.UiButton(
                f_97735_ + 212 - 122, f_97736_ + 119 + 22, 118, 16,
                Ui.t("drinks.replace.yes"), Ui.Look.DANGER, b -> {
                    confirming = false;
                    action(DrinkStationMenu.REPLACE);
                }));
        replaceNo = m_142416_(new Ui.UiButton(
                f_97735_ + 212 + 4, f_97736_ + 119 + 22, 118, 16,
                Ui.t("drinks.replace.no"), Ui.Look.PRIMARY, b -> confirming = false));
        // The dialog buttons start hidden; the render override shows them only while confirming.
        replaceYes.f_93624_ = replaceNo.f_93624_ = false;
        confirming = false;
        // Page turn for the effect palette; it takes the last tile slot once there are
        // more effects than fit on one page.
        nextPage = m_142416_(new Ui.UiButton(
                f_97735_ + RX + 200, f_97736_ + DrinkStationMenu.TILE_Y, DrinkStationMenu.TILE, DrinkStationMenu.TILE, Component.m_237113_("›"),
                Ui.Look.NORMAL, b -> {
                    // Paging is purely local: no id is sent, only the tiles on screen change.
                    tilePage++;
                    buildTiles();
                }));
        buildTiles();
    }

    /** Tiles on one page; reserve the last slot for "next page" once there are spares. */
    private int perPage() {
        return f_97732_.catalogue.size() > 11 ? 10 : 11;
    }

    private int pages() {
        // Ceiling division with a floor of 1, so an empty catalogue still has one page and the
        // modulo in buildTiles never divides by zero. Example: 25 effects at 10 per page give (25
        // + 9) / 10 = 3 pages.
        return Math.max(1, (f_97732_.catalogue.size() + perPage() - 1) / perPage());
    }

    private void buildTiles() {
        // Old tiles are removed from the screen's widgets, not just from the list, or they would
        // keep drawing and taking clicks next to the new ones.
        for (Tile t : tiles) {
            m_169411_(t);
        }
        tiles.clear();
        // Wraps the page back into range, both after a page-turn past the end and when the
        // catalogue shrank under the current page.
        tilePage %= pages();
        // Records the size this page was built from so the tick check can tell when the catalogue
        // changed.
        builtFor = f_97732_.catalogue.size();
        // Example: page 1 at 10 per page builds catalogue indices 10 to 19, placed at page
        // positions 0 to 9.
        int first = tilePage * perPage();
        for (int i = first; i < f_97732_.catalogue.size() && i < first + perPage(); i++) {
            tiles.add(m_142416_(new Tile(
                    f_97735_ + RX + (i - first) * DrinkStationMenu.TILE_PITCH, f_97736_ + DrinkStationMenu.TILE_Y, i)));
        }
    }

    /**
     * Starts at -1, which no catalogue size can match, so the first check after construction
     * always rebuilds.
     */
    private int builtFor = -1;

    /** Rebuild when the server sends a different catalogue. */
    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Only the size is compared, so a catalogue swapped for another of the same size keeps its
        // tiles; their icons and fits still follow, because each tile reads the catalogue and Fit
        // by index on every draw.
        if (builtFor != f_97732_.catalogue.size()) {
            buildTiles();
        }
    }

    /** Brewing into a full pot replaces its drink, so that asks for confirmation first. */
    private boolean replacing() {
        // Latte mode never counts as replacing, even if the server reports pot_full.
        return !latte() && view().m_128461_("Problem").equals("pot_full");
    }

    /**
     * How the primary button answers the server's reported problem: BREW by default,
     * GATHER when storage can supply what the chosen order lacks, MISSING when it cannot.
     */
    private int ctaMode() {
        String p = view().m_128461_("Problem");
        // Example: Problem "missing" with an explicit order and Gatherable true gives GATHER, with
        // Gatherable false gives MISSING; the same problem without an order, or any problem
        // outside GATHERABLE, falls back to BREW.
        if (!explicit() || !GATHERABLE.contains(p)) {
            return BREW;
        }
        return view().m_128471_("Gatherable") ? GATHER : MISSING;
    }

    /** Icon + label tab; the label brightens on the selected tab. */
    private void tab(GuiGraphics g, Ui.UiButton b, ItemStack icon, String key) {
        // The icon's translate and 0.8 scale are pushed and popped around the item alone, so the
        // label after it is drawn at full size in plain panel coordinates.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(b.m_252754_() + 3, b.m_252907_(), 0);
        g.m_280168_().m_85841_(0.8f, 0.8f, 1);
        g.m_280480_(icon, 0, 0);
        g.m_280168_().m_85849_();
        Ui.text(g, f_96547_, Ui.t(key), b.m_252754_() + 19,
                b.m_252907_() + 4, b.selected ? -1182216 : -6310980,
                b.m_5711_() - 22);
    }

    /**
     * The chip for one pot: its number, a colour swatch of its drink, and a bar that is
     * full while it holds one.
     */
    private void potChip(GuiGraphics g, Ui.UiButton b, int index) {
        // A chip past the end of the Pots list draws nothing; it is hidden anyway, but the guard
        // keeps a stale index from reading past the list.
        ListTag list = view().m_128437_("Pots", 10);
        if (index >= list.size()) {
            return;
        }
        DrinkData drink = DrinkData.load(list.m_128728_(index).m_128469_("Drink"));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(b.m_252754_() + 2, b.m_252907_() + 1, 0);
        g.m_280168_().m_85841_(0.75f, 0.75f, 1);
        g.m_280480_(new ItemStack(ObdeVel.BREW_POT_ITEM.get()), 0, 0);
        g.m_280168_().m_85849_();
        Ui.text(g, f_96547_, Component.m_237113_(Integer.toString(index + 1)),
                b.m_252754_() + 18, b.m_252907_() + 3,
                b.selected ? -1182216 : -6310980, 12);
        // The drink colour gets a full alpha byte so a colour stored without alpha still draws
        // opaque; an empty pot shows no swatch and a bar at fraction 0.
        int color = drink == null ? -13284263 : (0xFF000000 | drink.color());
        if (drink != null) {
            g.m_280509_(b.m_252754_() + 27, b.m_252907_() + 4,
                    b.m_252754_() + 31, b.m_252907_() + 8, color);
        }
        Ui.bar(g, b.m_252754_() + 3, b.m_252907_() + 13, b.m_5711_() - 6, 3,
                drink == null ? 0 : 1, color);
    }

    private void primaryFace(GuiGraphics g, Ui.UiButton b, boolean hover) {
        int mode = ctaMode();
        // The item icon appears only while the button is active; an inactive button shows the
        // alert mark only in MISSING mode and no icon otherwise.
        if (b.f_93623_) {
            if (mode == GATHER) {
                g.m_280480_(new ItemStack(Items.f_42155_), b.m_252754_() + 3, b.m_252907_());
            } else {
                g.m_280480_(new ItemStack(Items.f_42543_), b.m_252754_() + 3, b.m_252907_());
            }
        } else if (mode == MISSING) {
            Ui.alert(g, b.m_252754_() + 8, b.m_252907_() + 5, -23700);
        }
        // The label follows the mode, not the problem text: gather, missing, then make-latte or
        // brew for everything else, including a blocked BREW.
        Component label = Ui.t(mode == GATHER ? "drinks.gather"
                : mode == MISSING ? "drinks.missing" : latte() ? "drinks.make_latte" : "drinks.brew");
        Ui.text(g, f_96547_, label, b.m_252754_() + 22, b.m_252907_() + 4,
                b.f_93623_ ? -1182216 : (mode == MISSING ? -23700 : -9140081), b.m_5711_() - 25);
    }

    /** "Upgrade" + the item that buys it, so the cost needs no tooltip to understand. */
    private void upgradeFace(GuiGraphics g, Ui.UiButton b, boolean hover) {
        CompoundTag v = view();
        // Without an UpgradeItem entry the face stays blank apart from the button itself.
        if (!v.m_128441_("UpgradeItem")) {
            return;
        }
        ItemStack item = ItemStack.m_41712_(v.m_128469_("UpgradeItem")).m_255036_(1);
        int cost = v.m_128451_("UpgradeCost");
        int have = v.m_128451_("UpgradeHave");
        Ui.text(g, f_96547_, Ui.t("drinks.upgrade_short", f_97732_.mk + 1),
                b.m_252754_() + 4, b.m_252907_() + 3, b.f_93623_ ? -1182216 : -6310980, 30);
        // Count and icon sit against the right edge: count rightmost, the item left of it.
        MutableComponent count = Component.m_237113_(Integer.toString(cost));
        // Right-aligned layout: the count ends 3 pixels inside the right edge, and the half-size
        // item icon starts 9 pixels left of the count, so a longer count pushes the icon left. The
        // count turns -23700 when UpgradeHave is below UpgradeCost.
        int right = b.m_252754_() + b.m_5711_() - 3;
        g.m_280614_(f_96547_, count, right - f_96547_.m_92852_(count), b.m_252907_() + 3,
                have < cost ? -23700 : -1182216, false);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(right - f_96547_.m_92852_(count) - 9, b.m_252907_() + 3, 0);
        g.m_280168_().m_85841_(0.5f, 0.5f, 1);
        g.m_280480_(item, 0, 0);
        g.m_280168_().m_85849_();
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        // Besides drawing, this pass sets the visible, active and selected flags of every order
        // widget from the view, so buttons follow server updates without any separate message.
        CompoundTag v = view();
        int accent = accent();
        Ui.panel(g, f_97735_, f_97736_, W, H);
        Ui.header(g, f_96547_, f_97735_, f_97736_, W, f_96539_, null);
        // Tier badge at the right of the header.
        Component tierLabel = Ui.t("drinks.tier", f_97732_.mk);
        int tw = f_96547_.m_92852_(tierLabel);
        // Badge layout: bx is placed so that the badge's right edge, bx + tw + pips + 13, always
        // lands at the panel's width minus 13, whatever the width of the tier label.
        int bx = f_97735_ + W - tw - Ui.pipsWidth(4) - 26;
        g.m_280509_(bx - 5, f_97736_ + 5, bx + tw + Ui.pipsWidth(4) + 13, f_97736_ + 21, -16117224);
        g.m_280509_(bx - 5, f_97736_ + 5, bx - 2, f_97736_ + 21, accent);
        g.m_280614_(f_96547_, tierLabel, bx + 2, f_97736_ + 9, accent, false);
        Ui.pips(g, bx + tw + 8, f_97736_ + 11, f_97732_.mk, 4, accent);
        // Divider between the stand column and the order column.
        g.m_280509_(f_97735_ + 184, f_97736_ + 29, f_97735_ + 185, f_97736_ + H - 6, -12755859);
        stand(g, v);
        storage(g, mx, my, v);
        boolean mix = mixing();
        boolean isLatte = latte();
        // The pot and latte tabs, take-back and primary button show whenever mixing is allowed;
        // pot chips and the batch dial only in pot mode; clear only with an explicit order;
        // page-turn only with more than one page.
        potTab.f_93624_ = latteTab.f_93624_ = mix;
        potTab.selected = !isLatte;
        latteTab.selected = isLatte;
        ListTag list = v.m_128437_("Pots", 10);
        for (int i = 0; i < pots.size(); i++) {
            Ui.UiButton b = pots.get(i);
            b.f_93624_ = mix && !isLatte && i < list.size();
            if (b.f_93624_) {
                // A chip is selected when its Pos long equals the view's Selected long; with no
                // Selected entry none is.
                b.selected = v.m_128441_("Selected")
                        && v.m_128454_("Selected") == list.m_128728_(i).m_128454_("Pos");
                b.accent = accent;
            }
        }
        primary.f_93624_ = takeBack.f_93624_ = mix;
        clear.f_93624_ = mix && explicit();
        steps.f_93624_ = mix && !isLatte;
        nextPage.f_93624_ = mix && pages() > 1;
        // Hidden at tier 4 and above; active only when the view carries an UpgradeCost and
        // UpgradeHave reaches it.
        upgrade.f_93624_ = f_97732_.mk < 4;
        upgrade.f_93623_ = v.m_128441_("UpgradeCost")
                && v.m_128451_("UpgradeHave") >= v.m_128451_("UpgradeCost");
        for (Tile t : tiles) {
            t.f_93624_ = mix;
        }
        // With mixing off only the locked card is drawn; the strip, pot row, table and preview are
        // skipped entirely.
        if (!mix) {
            locked(g);
        } else {
            strip(g);
            potRow(g, v, isLatte);
            table(g, v, isLatte);
            preview(g, v);
        }
        // Drawn in both branches, so the player's inventory frame shows at every tier.
        Ui.inventory(g, f_97735_ + RX, f_97736_ + DrinkStationMenu.INV_Y - 1);
    }

    /** Stand region in GUI space: an inset well with the stand's real slots on it. */
    private static final int ST_X = 8;
    private static final int ST_Y = 30;
    /** Size of the inset around the stand graphic. */
    private static final int ST_W = 110;
    private static final int ST_H = 68;

    private void stand(GuiGraphics g, CompoundTag v) {
        int x = f_97735_ + ST_X, y = f_97736_ + ST_Y;
        Ui.inset(g, x - 1, y - 1, ST_W, ST_H);
        // The well image is 2 pixels smaller than the inset in each direction and starts at its
        // inner corner.
        g.m_280218_(STAND, x, y, DrinkStationMenu.BREW_U, DrinkStationMenu.BREW_V, ST_W - 2, ST_H - 2);
        int fuel = v.m_128451_("Fuel");
        int time = v.m_128451_("BrewTime");
        // 18 wide for a fuel capacity of 20, rounded up so any fuel shows some bar.
        int fuelW = Math.max(0, Math.min(18, (18 * fuel + DrinkRules.FUEL_USES - 1) / DrinkRules.FUEL_USES));
        if (fuelW > 0) {
            g.m_280218_(STAND, f_97735_ + DrinkStationMenu.brewSlotX(60),
                    f_97736_ + DrinkStationMenu.brewSlotY(44), 176, 29, fuelW, 4);
        }
        if (time > 0) {
            // The arrow grows as BrewTime counts down: at time equal to BREW_TICKS it is 0 pixels,
            // at half of BREW_TICKS it is 14, and it reaches 28 only as time nears 0.
            int arrow = (int) (28.0f * (1.0f - time / (float) DrinkRules.BREW_TICKS));
            if (arrow > 0) {
                g.m_280218_(STAND, f_97735_ + DrinkStationMenu.brewSlotX(97),
                        f_97736_ + DrinkStationMenu.brewSlotY(16), 176, 0, 9, arrow);
            }
            // Bubbles are drawn bottom-aligned, rising as the frame grows.
            int bubble = BUBBLES[(time / 2) % BUBBLES.length];
            if (bubble > 0) {
                g.m_280218_(STAND, f_97735_ + DrinkStationMenu.brewSlotX(63),
                        f_97736_ + DrinkStationMenu.brewSlotY(14) + 29 - bubble, 185, 29 - bubble, 12, bubble);
            }
        }
        // Fuel and brew status, to the right of the stand.
        int ix = f_97735_ + 118;
        Ui.text(g, f_96547_, Ui.t("drinks.stand.fuel"), ix, f_97736_ + 31, -6310980, 58);
        Ui.bar(g, ix, f_97736_ + 41, 56, 4, fuel / (float) DrinkRules.FUEL_USES, -3562933);
        // (time + 19) / 20 rounds ticks up to whole seconds: 1 to 20 ticks read 1, 21 reads 2.
        Ui.text(g, f_96547_, time > 0
                ? Ui.t("drinks.stand.brewing", (time + 19) / 20)
                : Ui.t("drinks.stand.idle"), ix, f_97736_ + 50,
                time > 0 ? -10820897 : -6310980, 58);
    }

    private int storeIndexAt(double mx, double my) {
        // Hit area is 162 by 108 pixels of 18-pixel cells. Example: a cursor 40 in and 20 down
        // gives row 1, column 2, so index STORE_COLS + 2; anything outside returns -1.
        int x = (int) mx - f_97735_ - ST_X, y = (int) my - f_97736_ - DrinkStationMenu.STORE_Y;
        if (x < 0 || y < 0 || x >= 162 || y >= 108) {
            return -1;
        }
        return (y / 18) * DrinkStationMenu.STORE_COLS + x / 18;
    }

    private CompoundTag storedAt(int index) {
        // Linear search by Slot byte; null when no stored entry has that slot, which the tooltip
        // shows as an empty storage cell.
        for (Tag t : view().m_128437_("Storage", 10)) {
            CompoundTag c = (CompoundTag) t;
            if (c.m_128445_("Slot") == index) {
                return c;
            }
        }
        return null;
    }

    private void storage(GuiGraphics g, int mx, int my, CompoundTag v) {
        int x0 = f_97735_ + ST_X, y0 = f_97736_ + DrinkStationMenu.STORE_Y;
        int total = v.m_128451_("Total");
        Ui.text(g, f_96547_, Ui.t("drinks.storage"), x0, y0 - 12, -6310980, 90);
        Ui.right(g, f_96547_, Ui.t("drinks.storage_count", total), x0 + 162, y0 - 12,
                DrinkRules.guarded(total) ? -23700 : -6310980);
        // Empty cell frames are drawn for every storage slot first; items are then drawn only
        // where an entry exists.
        for (int i = 0; i < DrinkRules.STORAGE_SLOTS; i++) {
            Ui.slot(g, x0 + (i % DrinkStationMenu.STORE_COLS) * 18, y0 + (i / DrinkStationMenu.STORE_COLS) * 18, -12755859);
        }
        int hover = storeIndexAt(mx, my);
        for (Tag t : v.m_128437_("Storage", 10)) {
            CompoundTag c = (CompoundTag) t;
            int i = c.m_128445_("Slot");
            // Entries whose Slot lies outside the grid are skipped rather than drawn past its
            // edge.
            if (i < 0 || i >= DrinkRules.STORAGE_SLOTS) {
                continue;
            }
            ItemStack stack = ItemStack.m_41712_(c);
            int sx = x0 + (i % DrinkStationMenu.STORE_COLS) * 18 + 1, sy = y0 + (i / DrinkStationMenu.STORE_COLS) * 18 + 1;
            g.m_280480_(stack, sx, sy);
            // The stored Bottles count is drawn as the stack's decoration text, so the number
            // shown is the bottle total, not the item stack's own count.
            g.m_280302_(f_96547_, stack, sx, sy, Integer.toString(c.m_128451_("Bottles")));
        }
        if (hover >= 0) {
            int hx = x0 + (hover % DrinkStationMenu.STORE_COLS) * 18 + 1, hy = y0 + (hover / DrinkStationMenu.STORE_COLS) * 18 + 1;
            g.m_280168_().m_85836_();
            // The highlight is lifted to z 300 so it covers the item icons drawn in the loop
            // above.
            g.m_280168_().m_252880_(0, 0, 300);
            g.m_280509_(hx, hy, hx + 16, hy + 16, 0x80FFFFFF);
            g.m_280168_().m_85849_();
        }
        Ui.text(g, f_96547_, Ui.t("drinks.storage_hint"), x0, y0 + 108 + 3,
                -9140081, 162);
    }

    /** Shown while this tier cannot mix — replaces the order controls. */
    private void locked(GuiGraphics g) {
        int x = f_97735_ + RX, y = f_97736_ + 29;
        Ui.card(g, x, y, RW, 64, -13284263);
        Ui.glyph(g, x + 10, y + 10,
                new String[] {".###.", "#...#", "#...#", "#####", "#####", "#####", "#####"}, -9140081);
        Ui.text(g, f_96547_, Ui.t("drinks.locked.title"), x + 24, y + 9, -1182216, RW - 30);
        Ui.wrap(g, f_96547_, Ui.t("drinks.locked.body"), x + 24, y + 22,
                RW - 30, -6310980, 4);
    }

    /**
     * What the player should do now: a short-lived server notice if there is one,
     * otherwise the standing verdict.
     */
    private void strip(GuiGraphics g) {
        int x = f_97735_ + RX, y = f_97736_ + DrinkStationMenu.STRIP_Y, h = 14;
        // A short-lived server notice outranks the standing verdict.
        Component toast = toast();
        if (toast != null) {
            int kind = view().m_128451_("NoticeKind");
            Ui.card(g, x, y, RW, h, kind == DrinkStationMenu.WARN ? -23700
                    : kind == DrinkStationMenu.DONE ? -10820897 : -13660788);
            Ui.text(g, f_96547_, toast, x + 7, y + 3, -1182216, RW - 10);
            return;
        }
        String p = view().m_128461_("Problem");
        // No Problem entry at all means not ready; an empty problem or a pending replace both
        // count as ready. The replace case is tested first below, so it still draws the alert mark
        // and -23700 text.
        boolean ready = !view().m_128441_("Problem")
                ? false : p.isEmpty() || replacing();
        Ui.inset(g, x, y, RW, h);
        if (replacing()) {
            Ui.alert(g, x + 5, y + 4, -23700);
        } else if (ready) {
            Ui.check(g, x + 4, y + 5, -10820897);
        } else {
            Ui.alert(g, x + 5, y + 4, -23700);
        }
        Ui.text(g, f_96547_, hint(p), x + 14, y + 3,
                replacing() ? -23700 : ready ? -10820897 : -23700, RW - 18);
    }

    /** The standing verdict as a translated line. */
    private Component hint(String problem) {
        // Without a Problem entry the line is empty, matching the inactive primary button in that
        // state.
        if (!view().m_128441_("Problem")) {
            return Component.m_237119_();
        }
        if (problem.isEmpty()) {
            return Ui.t(latte() ? "drinks.hint.ready_latte" : "drinks.hint.ready");
        }
        if (explicit() && GATHERABLE.contains(problem)) {
            return Ui.t(view().m_128471_("Gatherable") ? "drinks.hint.gather" : "drinks.hint.missing");
        }
        // Any other problem uses its own key, always given the sweetener cost for the current
        // Steps and the Tank amount as arguments.
        return Ui.t("drinks.hint." + problem,
                DrinkRules.sweetenerCost(view().m_128451_("Steps")),
                view().m_128451_("Tank"));
    }

    /**
     * The one-shot server result, held long enough to read: it shows for 4.2 seconds
     * after a new notice sequence arrives.
     */
    private Component toast() {
        // A new sequence number restarts the 4200 timer. Example: a view with NoticeSeq 7 shows
        // its notice for 4200 after the screen first sees 7; 0 always means no notice. Since
        // lastNotice starts at 0, a nonzero sequence already in the view when the screen opens is
        // shown as new.
        int seq = view().m_128451_("NoticeSeq");
        if (seq != lastNotice) {
            lastNotice = seq;
            noticeAt = Util.m_137550_();
        }
        if (seq == 0 || Util.m_137550_() - noticeAt > 4200) {
            return null;
        }
        String key = view().m_128461_("Notice");
        if (key.isEmpty()) {
            return null;
        }
        // Arguments are read as a list of strings; the wanted tag type passed is 8.
        ListTag list = view().m_128437_("NoticeArgs", 8);
        ArrayList<String> raw = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            raw.add(list.m_128778_(i));
        }
        return notice(f_96547_, key, raw, RW - 10);
    }

    /** Full wording first; the short one if that does not fit the strip. */
    static Component notice(Font font, String key, List<String> raw, int width) {
        // Tries the full wording first; if it is wider than width it rebuilds the same key with
        // compact arguments, which can still exceed the width.
        Component full = Ui.t("drinks.notice." + key,
                raw.stream().map(r -> (Object) arg(r, false)).toArray());
        return font.m_92852_(full) <= width ? full : Ui.t("drinks.notice." + key,
                raw.stream().map(r -> (Object) arg(r, true)).toArray());
    }

    /** "fx:id,id" -> effect names in the player's language; other arguments pass through. */
    private static Object arg(String raw, boolean compact) {
        if (!raw.startsWith("fx:")) {
            return raw;
        }
        // Each comma-separated id is looked up; an id with no registered effect stays as its raw
        // text.
        List<String> names = Arrays.stream(raw.substring(3).split(",")).map(id -> {
                    MobEffect e = effect(ResourceLocation.m_135820_(id));
                    return e == null ? id : e.m_19482_().getString();
                }).toList();
        // Compact form with more than one name keeps the first and counts the rest: "fx:a,b,c"
        // becomes "A +2"; a single name, or the full form, is the names joined by ", ".
        return compact && names.size() > 1 ? names.get(0) + " +" + (names.size() - 1) : String.join(", ", names);
    }

    /** "[cup or pot] + [effects]", then the sweetener in pot mode or the output in latte mode. */
    private void table(GuiGraphics g, CompoundTag v, boolean isLatte) {
        // Layout is cup or pot, a plus sign, the effect slots, then the sweetener in pot mode or
        // an arrow and output slot in latte mode.
        int y = f_97736_ + DrinkStationMenu.SLOT_Y - 1;
        int accent = accent();
        int[] order = v.m_128465_("Order");
        int limit = v.m_128451_("Limit");

        if (isLatte) {
            Ui.slot(g, f_97735_ + RX + 1 - 1, y, accent);
            // Mix slot 3 holds the cup in latte mode; its ghost shows only while that slot is
            // empty.
            if (f_97732_.mix.m_8020_(3).m_41619_()) {
                Ui.ghost(g, new ItemStack(ObdeVel.PAPER_CUP.get()), f_97735_ + RX + 1, y + 1);
            }
            Ui.slot(g, f_97735_ + DrinkStationMenu.OUT_X - 1, y, accent);
            Ui.text(g, f_96547_, Component.m_237113_("→"),
                    f_97735_ + DrinkStationMenu.OUT_X - 12, y + 5, -6310980);
        } else {
            g.m_280480_(new ItemStack(ObdeVel.BREW_POT_ITEM.get()), f_97735_ + RX + 1, y + 1);
            sweetener(g, v);
        }
        Ui.text(g, f_96547_, Component.m_237113_("+"), f_97735_ + RX + 1 + 18, y + 5, -6310980);

        // Latte mode shows LATTE_MAX slots and pot mode MAX_PARTS, but only the first Limit of
        // them take ingredients; the rest draw as locked cells and skip the ghost step.
        int shown = isLatte ? DrinkRules.LATTE_MAX : DrinkData.MAX_PARTS;
        for (int i = 0; i < shown; i++) {
            int x = f_97735_ + DrinkStationMenu.MIX_X + i * DrinkStationMenu.MIX_PITCH - 1;
            if (i >= limit) {
                // Locked: this tier takes fewer effects.
                g.m_280509_(x, y, x + 18, y + 18, -14929859);
                Ui.glyph(g, x + 6, y + 5,
                        new String[] {".###.", "#...#", "#####", "#####", "#####"}, -9140081);
                continue;
            }
            Ui.slot(g, x, y, -12755859);
            // The chosen order as ghosts, until an ingredient lands here.
            if (f_97732_.mix.m_8020_(i).m_41619_() && i < order.length
                    && order[i] < f_97732_.catalogue.size()) {
                MobEffect e = effect(f_97732_.catalogue.get(order[i]));
                if (e == null) {
                    continue;
                }
                ItemStack sample = DrinkData.sample(e, 0);
                if (!sample.m_41619_()) {
                    Ui.ghost(g, sample, x + 1, y + 1);
                }
            }
        }
    }

    /** One line: the drink the current order would make, or a placeholder. */
    private void preview(GuiGraphics g, CompoundTag v) {
        int x = f_97735_ + RX, y = f_97736_ + DrinkStationMenu.PREVIEW_Y;
        // No Preview entry, or one that loads as null, shows the placeholder line for the current
        // mode.
        DrinkData drink = v.m_128441_("Preview") ? DrinkData.load(v.m_128469_("Preview")) : null;
        if (drink == null) {
            Ui.text(g, f_96547_, Ui.t(latte() ? "drinks.preview.none_latte" : "drinks.preview.none"),
                    x, y, -9140081, RW);
            return;
        }
        ArrayList<String> parts = new ArrayList<>();
        for (DrinkData.Part p : drink.parts()) {
            parts.add(p.describe().getString());
        }
        // Colour swatch before the description.
        g.m_280509_(x, y + 1, x + 6, y + 7, 0xFF000000 | drink.color());
        // Part descriptions are joined with " + " and followed by the duration in minutes as
        // DrinkRules formats it.
        Ui.text(g, f_96547_, Ui.t("drinks.preview", String.join(" + ", parts),
                DrinkRules.minutes(drink.duration())), x + 10, y, -1182216, RW - 10);
    }

    /** Hint line under the pot chips: the latte hint, or a warning when there are no pots. */
    private void potRow(GuiGraphics g, CompoundTag v, boolean isLatte) {
        int x = f_97735_ + RX, y = f_97736_ + DrinkStationMenu.POTS_Y;
        // Latte mode always shows its hint in place of chips; pot mode shows a warning only when
        // the Pots list is empty.
        if (isLatte) {
            Ui.text(g, f_96547_, Ui.t("drinks.latte_hint"), x, y + 5, -6310980, RW);
            return;
        }
        if (v.m_128437_("Pots", 10).isEmpty()) {
            Ui.text(g, f_96547_, Ui.t("drinks.no_pots"), x, y + 5, -23700, RW);
        }
    }

    /** Sweetener slot + tank gauge with quarter ticks and the amount in mB. */
    private void sweetener(GuiGraphics g, CompoundTag v) {
        int mb = v.m_128451_("Tank");
        int sx = f_97735_ + DrinkStationMenu.SWEET_X - 1, y = f_97736_ + DrinkStationMenu.SLOT_Y - 1;
        Ui.slot(g, sx, y, SYRUP);
        // Slot 5 is the sweetener slot; its ghost bottle shows only while it is empty.
        if (f_97732_.mix.m_8020_(5).m_41619_()) {
            ItemStack bottle = DrinkData.sample(MobEffects.f_19605_, 0);
            Ui.ghost(g, bottle, sx + 1, y + 1);
        }
        int bx = f_97735_ + DrinkStationMenu.BAR_X, bw = DrinkStationMenu.BAR_W;
        int need = DrinkRules.sweetenerCost(v.m_128451_("Steps"));
        g.m_280509_(bx, y + 1, bx + bw, y + 8, -13284263);
        // Fill is clamped at the full width, so a tank above TANK_MB draws full; a tank at half of
        // TANK_MB fills half of BAR_W.
        int fill = Math.round(bw * Math.min(1f, mb / (float) DrinkRules.TANK_MB));
        if (fill > 0) {
            g.m_280509_(bx, y + 1, bx + fill, y + 8, SYRUP);
            g.m_280509_(bx, y + 1, bx + fill, y + 2, 0x55FFFFFF); // meniscus highlight
        }
        for (int i = 1; i < 4; i++) { // quarter ticks
            // Ticks at a quarter, half and three quarters of the width, drawn after the fill so
            // they stay visible over it.
            int tx = bx + bw * i / 4;
            g.m_280509_(tx, y + 1, tx + 1, y + 8, -16117224);
        }
        // The amount turns -23700 when the current Steps need more sweetener than the tank holds.
        Ui.text(g, f_96547_, Ui.t("drinks.mb_amount", String.format("%,d", mb)),
                bx, y + 10, need > mb ? -23700 : -6310980, bw);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        // The title is drawn with the panel header in the background pass.
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // While the dialog is open every click is consumed, whether or not one of the two dialog
        // buttons took it, so nothing behind the dialog can react.
        if (confirming) {
            if (replaceYes.m_6375_(mx, my, button) || replaceNo.m_6375_(mx, my, button)) {
                return true;
            }
            return true; // modal: clicks outside the dialog do nothing
        }
        // Storage slots: left or right click, with shift sent in the low bit.
        int index = storeIndexAt(mx, my);
        if (index >= 0 && (button == 0 || button == 1)) {
            // The id packs slot and shift: STORE + index * 2, plus 1 with shift held. Example:
            // slot 5 shift-clicked sends STORE + 11. Left and right buttons send the same id.
            action(DrinkStationMenu.STORE + index * 2 + (m_96638_() ? 1 : 0));
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Release and drag are also consumed while confirming, so a drag begun on the dialog
        // cannot reach slots underneath.
        return confirming || super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        return confirming || super.m_7979_(mx, my, button, dx, dy);
    }

    // While the dialog is open, keys only close it.
    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (confirming) {
            if (key == 256) { // Escape
                confirming = false;
            }
            return true; // swallow: a stray key must not operate the hidden inventory
        }
        return super.m_7933_(key, scan, mods);
    }

    /** Wrapped, capped tooltip line — consistent width so text never runs off-screen. */
    private void tip(GuiGraphics g, String key, int mx, int my, Object... args) {
        // Lines are wrapped at 200 pixels before drawing.
        g.m_280245_(f_96547_, f_96547_.m_92923_(Ui.t(key, args), 200), mx, my);
    }

    // --- Tooltips ---------------------------------------------------------
    private void tooltips(GuiGraphics g, int mx, int my) {
        // A filled slot under the cursor gets the vanilla tooltip instead.
        if (f_97734_ != null && f_97734_.m_6657_()) {
            return;
        }
        // Tooltip priority, first match wins: storage cell, visible tile, notice strip, empty mix
        // slot, empty brew slot, then buttons, tank gauge, stand status area and pot chips.
        int index = storeIndexAt(mx, my);
        if (index >= 0) {
            CompoundTag c = storedAt(index);
            if (c == null) {
                tip(g, "drinks.tip.storage_empty", mx, my);
                return;
            }
            ItemStack stack = ItemStack.m_41712_(c);
            // The item's own tooltip lines come first, then stored count, mixable or storage-only,
            // and the take hint, each in its own formatting.
            ArrayList<Component> lines = new ArrayList<>(m_280152_(f_96541_, stack));
            lines.add(Ui.t("drinks.tip.stored", c.m_128451_("Bottles"))
                    .m_6881_().m_130940_(ChatFormatting.GOLD));
            lines.add(Ui.t(DrinkData.mixable(stack) ? "drinks.tip.mixable"
                    : "drinks.tip.storage_only").m_6881_().m_130940_(ChatFormatting.GRAY));
            lines.add(Ui.t("drinks.tip.storage_take")
                    .m_6881_().m_130940_(ChatFormatting.DARK_GRAY));
            g.m_280666_(f_96547_, lines, mx, my);
            return;
        }
        for (Tile t : tiles) {
            // Only visible tiles count, since hidden ones may still sit under the cursor while
            // mixing is off.
            if (t.f_93624_ && t.m_274382_()) {
                tileTip(g, t, mx, my);
                return;
            }
        }
        Component toast = toast();
        // Shown only while a notice is active and the cursor is over the 14-pixel strip.
        if (toast != null && Ui.inside(mx, my, f_97735_ + RX, f_97736_ + DrinkStationMenu.STRIP_Y, RW, 14)) {
            // Full notice text, wrapped, since the strip may clip it.
            g.m_280245_(f_96547_, f_96547_.m_92923_(toast, 200), mx, my);
            return;
        }
        if (f_97734_ != null && !f_97734_.m_6657_() && f_97734_.f_40218_ == f_97732_.mix) {
            // Which slot this is, and what belongs in it.
            int s = f_97734_.m_150661_();
            // Slot index mapping within the mix container: 5 sweetener, 3 cup, 4 output, the rest
            // mix slots; the two REGEN values are passed for every key.
            tip(g, s == 5 ? "drinks.tip.sweet_slot"
                    : s == 3 ? "drinks.tip.cup_slot"
                    : s == 4 ? "drinks.tip.out_slot" : "drinks.tip.mix_slot", mx, my,
                    DrinkRules.REGEN_I_MB, DrinkRules.REGEN_II_MB);
            return;
        }
        if (f_97734_ != null && !f_97734_.m_6657_() && f_97734_.f_40218_ == f_97732_.brew) {
            int s = f_97734_.m_150661_();
            // Brew container mapping: 4 fuel, 3 ingredient, everything else a bottle slot.
            tip(g, s == 4 ? "drinks.tip.fuel"
                    : s == 3 ? "drinks.tip.ingredient" : "drinks.tip.bottle", mx, my);
            return;
        }
        if (potTab.f_93624_ && potTab.m_274382_()) {
            // Both tab tooltips format the same 12000 value through DrinkRules.minutes; the latte
            // tab adds LATTE_STACK.
            tip(g, "drinks.tip.pot_tab", mx, my, DrinkRules.minutes(12000));
        } else if (latteTab.f_93624_ && latteTab.m_274382_()) {
            tip(g, "drinks.tip.latte_tab", mx, my, DrinkRules.minutes(12000), DrinkRules.LATTE_STACK);
        } else if (primary.f_93624_ && primary.m_274382_()) {
            primaryTip(g, mx, my);
        } else if (takeBack.f_93624_ && takeBack.m_274382_()) {
            tip(g, "drinks.tip.take_back", mx, my);
        } else if (clear.f_93624_ && clear.m_274382_()) {
            tip(g, "drinks.tip.clear", mx, my);
        } else if (steps.f_93624_ && steps.m_274382_()) {
            tip(g, latte() ? "drinks.tip.steps_latte" : "drinks.tip.steps", mx, my,
                    DrinkRules.STEP_MB, view().m_128451_("Tank"));
        } else if (upgrade.f_93624_ && upgrade.m_274382_()) {
            Ui.materialTooltip(g, f_96547_, List.of(Ui.t("drinks.upgrade", f_97732_.mk + 1),
                            Ui.t("drinks.tier_gain." + (f_97732_.mk + 1))),
                    Ui.singleCost(ItemStack.m_41712_(view().m_128469_("UpgradeItem")),
                            view().m_128451_("UpgradeCost"), view().m_128451_("UpgradeHave")), mx, my);
        } else if (!latte() && mixing() && Ui.inside(mx, my, f_97735_ + DrinkStationMenu.BAR_X,
                f_97736_ + DrinkStationMenu.SLOT_Y - 1, DrinkStationMenu.BAR_W, 18)) {
            tip(g, "drinks.tip.tank", mx, my, String.format("%,d", view().m_128451_("Tank")),
                    String.format("%,d", DrinkRules.TANK_MB), DrinkRules.REGEN_I_MB, DrinkRules.REGEN_II_MB,
                    DrinkRules.STEP_MB);
        } else if (Ui.inside(mx, my, f_97735_ + 118, f_97736_ + 30, 58, 50)) {
            tip(g, "drinks.tip.stand", mx, my);
        } else {
            for (int i = 0; i < pots.size(); i++) {
                if (pots.get(i).f_93624_ && pots.get(i).m_274382_()) {
                    potTip(g, i, mx, my);
                    return;
                }
            }
        }
    }

    /** Effect name, its fit, and how to change the choice. */
    private void tileTip(GuiGraphics g, Tile t, int mx, int my) {
        // Guards a tile built before the catalogue shrank; an unknown effect id likewise shows no
        // tooltip.
        if (t.index >= f_97732_.catalogue.size()) {
            return; // a tile from before a catalogue change — do not index blindly
        }
        MobEffect e = effect(f_97732_.catalogue.get(t.index));
        if (e == null) {
            return; // unknown effect id
        }
        ArrayList<Component> lines = new ArrayList<Component>();
        // The effect name is tinted with the effect's own colour.
        lines.add(e.m_19482_().m_6881_()
                .m_130938_(s -> s.m_178520_(e.m_19484_())));
        int fit = t.fit();
        // Fit 3 is chosen, 4 chosen but lacking, 2 ready, and any other value reads as none.
        lines.add(Ui.t(fit == 3 ? "drinks.tip.tile_chosen"
                : fit == 4 ? "drinks.tip.tile_chosen_lacking"
                : fit == 2 ? "drinks.tip.tile_ready" : "drinks.tip.tile_none"));
        lines.add(Ui.t("drinks.tip.tile_how").m_6881_().m_130940_(ChatFormatting.DARK_GRAY));
        g.m_280666_(f_96547_, lines, mx, my);
    }

    private void potTip(GuiGraphics g, int i, int mx, int my) {
        ListTag list = view().m_128437_("Pots", 10);
        if (i >= list.size()) {
            return;
        }
        CompoundTag row = list.m_128728_(i);
        // The pot's block position is decoded from the Pos long, and the first line shows its chip
        // number with x, y and z.
        BlockPos pos = BlockPos.m_122022_(row.m_128454_("Pos"));
        DrinkData drink = DrinkData.load(row.m_128469_("Drink"));
        ArrayList<Component> lines = new ArrayList<>();
        lines.add(Ui.t("drinks.pot_at", i + 1,
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
        if (drink == null) {
            lines.add(Ui.t("drinks.pot_empty_short"));
        } else {
            lines.add(drink.name());
            for (DrinkData.Part p : drink.parts()) {
                lines.add(p.describe());
            }
            lines.add(Ui.t("drinks.minutes", DrinkRules.minutes(drink.duration())));
        }
        g.m_280666_(f_96547_, lines, mx, my);
    }

    /** Name the action the button will take, not the verdict it reports. */
    private void primaryTip(GuiGraphics g, int mx, int my) {
        // The checks follow the button's action: mode first, then replace, then ready; only the
        // last case falls back to the problem's own text with cost and tank arguments.
        int mode = ctaMode();
        String p = view().m_128461_("Problem");
        if (mode == GATHER) {
            tip(g, "drinks.tip.gather", mx, my);
        } else if (mode == MISSING) {
            tip(g, "drinks.tip.missing", mx, my);
        } else if (replacing()) {
            tip(g, "drinks.tip.replace", mx, my);
        } else if (p.isEmpty()) {
            tip(g, latte() ? "drinks.tip.make_latte" : "drinks.tip.brew", mx, my);
        } else {
            tip(g, "drinks.problem." + p, mx, my,
                    DrinkRules.sweetenerCost(view().m_128451_("Steps")), view().m_128451_("Tank"));
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // Flags are set before drawing. Primary is active only with a Problem entry and either
        // GATHER, or BREW with no problem or a pending replace; MISSING and a blocked BREW leave
        // it inactive. Take-back checks mix slots 0 to 3, which include the cup slot.
        CompoundTag v = view();
        int mode = ctaMode();
        String p = v.m_128461_("Problem");
        primary.f_93623_ = v.m_128441_("Problem") && (mode == GATHER
                || mode == BREW && (p.isEmpty() || replacing()));
        // Take-back is live while any of the first four mix slots holds something.
        takeBack.f_93623_ = !f_97732_.mix.m_8020_(0).m_41619_()
                || !f_97732_.mix.m_8020_(1).m_41619_()
                || !f_97732_.mix.m_8020_(2).m_41619_()
                || !f_97732_.mix.m_8020_(3).m_41619_();
        // If the view changes so that brewing would no longer replace, the dialog closes itself on
        // the next frame without sending anything.
        if (confirming && !replacing()) {
            confirming = false; // the situation changed underneath the dialog
        }
        replaceYes.f_93624_ = replaceNo.f_93624_ = confirming;
        m_280273_(g);
        if (confirming) {
            // Render the base with the cursor off-screen so nothing under the dialog highlights.
            super.m_88315_(g, -1, -1, partial);
            // The dialog is drawn after the base pass, and no tooltips are drawn while it is open.
            confirmation(g, mx, my);
            return;
        }
        super.m_88315_(g, mx, my, partial);
        m_280072_(g, mx, my);
        tooltips(g, mx, my);
    }

    /** Confirmation before brewing over a full pot's drink. */
    private void confirmation(GuiGraphics g, int mx, int my) {
        // Dim everything, then draw the dialog above it.
        g.m_280168_().m_85836_();
        // z 400 puts the dim veil and dialog above the storage highlight at 300 and the item
        // icons.
        g.m_280168_().m_252880_(0, 0, 400);
        g.m_280509_(0, 0, f_96543_, f_96544_, -1341847026);
        final int w = 260, h = 96;
        // Centred on x 212 and y 119 from the panel's corner, moved down 4: for a 260 by 96 dialog
        // that is left 82, top 75.
        int x = f_97735_ + 212 - w / 2, y = f_97736_ + 119 - h / 2 + 4;
        Ui.panel(g, x, y, w, h);
        g.m_280509_(x, y, x + w, y + 2, -23700);
        Ui.alert(g, x + 10, y + 11, -23700);
        g.m_280614_(f_96547_, Ui.t("drinks.replace.title"), x + 24, y + 10, -1182216, false);
        CompoundTag v = view();
        // Which pot and what it holds.
        ListTag list = v.m_128437_("Pots", 10);
        int number = 1;
        DrinkData old = null;
        // Finds the chip number and drink of the selected pot; without a match the body says pot 1
        // and "?", and with several matches the last one wins.
        for (int i = 0; i < list.size(); i++) {
            if (v.m_128441_("Selected")
                    && list.m_128728_(i).m_128454_("Pos") == v.m_128454_("Selected")) {
                number = i + 1;
                old = DrinkData.load(list.m_128728_(i).m_128469_("Drink"));
            }
        }
        Ui.wrap(g, f_96547_, Ui.t("drinks.replace.body", number,
                old == null ? "?" : old.name().getString()), x + 12, y + 26,
                w - 24, -6310980, 4);
        // The dialog buttons are drawn again inside the raised pose so they sit above the veil
        // that covers their first draw.
        replaceYes.m_88315_(g, mx, my, 0);
        replaceNo.m_88315_(g, mx, my, 0);
        g.m_280168_().m_85849_();
    }
}
