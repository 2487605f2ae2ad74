/*
 * Client-side screen for the drone pad menu, with seven tabs down the left edge and a content area
 * that changes with the selected tab. Every button click only sends a numeric id to the server
 * through act(); tab, page, sweeper state, costs, counts and the last result are all read back
 * from the menu. update() runs at init and on every tick, and brings button visibility, enabled
 * flags, labels and positions in line with that menu state. The background pass then draws
 * storage, cores or a shop card for the current tab. The buy button is shared state: update() sets
 * its x, and shop() sets its y each frame.
 */
package dev.obdevel.beacon;

import com.mojang.blaze3d.platform.Lighting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;

/**
 * The drone pad panel, with one tab per drone service.
 */
final class DronePadScreen extends AbstractContainerScreen<DronePadMenu> {
    static final int W = 214;
    static final int H = 281;

    /**
     * Tabs are 24 px squares with a 2 px gap, so each tab starts 26 px below the one before it.
     */
    static final int TAB_X = 7;
    static final int TAB_Y = 31;
    static final int TAB = 24;

    /**
     * Content rectangle that every tab draws into, spanning x 38 to 206 and y 30 to 190 relative
     * to the panel.
     */
    static final int AREA_X = 38;
    static final int AREA_Y = 30;
    static final int AREA_W = 168;
    static final int AREA_H = 160;

    /** Tab keys in tab order; they also label the tabs. */
    static final String[] TABS = {"storage", "recovery", "sweeper", "package", "arm", "deployer", "cores"};
    /**
     * Y offsets inside the content area where the cores page splits into the attack row, the
     * support row and the refill section.
     */
    static final int CORE_ROW = 58;
    static final int REFILL_Y = 118;

    private final List<Ui.UiButton> tabs = new ArrayList<>();
    private Ui.UiButton prev;
    private Ui.UiButton next;
    private Ui.UiButton buy;
    private Ui.UiButton toggle;
    private Ui.UiButton buySupport;
    private Ui.UiButton recharge;
    /**
     * -1 means no serial has been seen yet, so update() can tell its first sync apart from a new
     * result.
     */
    private int seenSerial = -1;
    /**
     * Stays null until a result arrives after the screen opened, then persists across tab switches
     * until a later result replaces it.
     */
    private Component status = null;
    private int statusColor = 0xFF9FB3BC;

    DronePadScreen(DronePadMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        f_97726_ = W;
        f_97727_ = H;
        f_97731_ = -1000;
        f_97729_ = -1000;
    }

    /**
     * Sends the menu's f_38840_ value with the button id; the screen never changes menu state
     * itself.
     */
    private void act(int id) {
        BeaconNetwork.menuButton(f_97732_.f_38840_, id);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Cleared before rebuilding so a repeated init does not leave earlier buttons in the list
        // that update() walks.
        tabs.clear();
        for (int i = 0; i < TABS.length; i++) {
            // A per-iteration final copy, so each click lambda and painter captures its own index
            // rather than the loop variable.
            final int tab = i;
            // Tab i sits at y offset 31 + 26·i; for example, tab 3 starts at 109 and the last tab
            // (6) at 187.
            var b = m_142416_(new Ui.UiButton(f_97735_ + TAB_X, f_97736_ + TAB_Y + i * (TAB + 2),
                    TAB, TAB, Component.m_237119_(), Ui.Look.TAB, x -> act(tab)).noLabel()
                    .painter((g, button, hover) -> icon(g, tab, button.m_252754_() + 4, button.m_252907_() + 4)));
            b.m_257544_(Tooltip.m_257550_(Ui.t("drone.tab." + TABS[i])));
            tabs.add(b);
        }
        prev = m_142416_(new Ui.UiButton(f_97735_ + AREA_X + AREA_W - 58, f_97736_ + AREA_Y,
                16, 11, Component.m_237113_("<"), Ui.Look.NORMAL, b -> act(DronePadMenu.PREV)));
        next = m_142416_(new Ui.UiButton(f_97735_ + AREA_X + AREA_W - 16, f_97736_ + AREA_Y,
                16, 11, Component.m_237113_(">"), Ui.Look.NORMAL, b -> act(DronePadMenu.NEXT)));
        // Buy and recharge share the bottom-right spot; update() decides which one is visible and
        // moves buy when the cores tab is open.
        buy = m_142416_(new Ui.UiButton(f_97735_ + AREA_X + AREA_W - 66,
                f_97736_ + AREA_Y + AREA_H - 19, 62, 16, Ui.t("drone.buy"), Ui.Look.PRIMARY,
                b -> act(DronePadMenu.BUY)));
        toggle = m_142416_(new Ui.UiButton(f_97735_ + AREA_X + AREA_W - 124,
                f_97736_ + AREA_Y + AREA_H - 19, 120, 16, Ui.t("drone.sweeper.switch"), Ui.Look.TOGGLE,
                b -> act(DronePadMenu.SWITCH)));
        buySupport = m_142416_(new Ui.UiButton(f_97735_ + AREA_X + AREA_W - 46,
                f_97736_ + AREA_Y + CORE_ROW + 4, 42, 16, Ui.t("drone.buy"), Ui.Look.PRIMARY,
                b -> act(DronePadMenu.BUY_SUPPORT)));
        recharge = m_142416_(new Ui.UiButton(f_97735_ + AREA_X + AREA_W - 66,
                f_97736_ + AREA_Y + AREA_H - 19, 62, 16, Ui.t("drone.cores.recharge"), Ui.Look.PRIMARY,
                b -> act(DronePadMenu.RECHARGE)));
        // Run once here so the buttons already match the menu before the first frame is drawn.
        update();
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Re-synced every tick because the menu's values can change while the screen is open.
        update();
    }

    private void update() {
        int tab = f_97732_.tab();
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).selected = i == tab;
        }
        // The page arrows exist only on the storage tab; enabling them by page limits the pages to
        // 0 and 1.
        prev.f_93624_ = next.f_93624_ = tab == DronePadMenu.STORAGE;
        prev.f_93623_ = f_97732_.page() > 0;
        // Storage has two pages.
        next.f_93623_ = f_97732_.page() < 1;

        boolean owned = f_97732_.sweeper() > 0;
        toggle.f_93624_ = tab == DronePadMenu.SWEEPER && owned;
        toggle.on = f_97732_.sweeper() == 2;
        // Buy is hidden on storage, and on an owned sweeper, where the toggle takes its place.
        buy.f_93624_ = tab != DronePadMenu.STORAGE && !(tab == DronePadMenu.SWEEPER && owned);
        buy.m_93666_(Ui.t(tab == DronePadMenu.RECOVERY ? "drone.send" : "drone.buy"));
        boolean cores = tab == DronePadMenu.CORES;
        buySupport.f_93624_ = recharge.f_93624_ = cores;
        // On cores, buy shrinks to 42 px at x offset 38+168-46 = 160 and moves to the top core
        // row; elsewhere it is 62 px at offset 140.
        buy.m_93674_(cores ? 42 : 62);
        buy.m_252865_(f_97735_ + AREA_X + AREA_W - (cores ? 46 : 66));
        if (cores) {
            buy.m_253211_(f_97736_ + AREA_Y + 4);
        }
        // Recharge is clickable only when a recharge is due and the infected count covers it,
        // matching the white/red count drawn in cores().
        recharge.f_93623_ = f_97732_.recharge() > 0 && f_97732_.infected() >= f_97732_.recharge();
        if (tab == DronePadMenu.RECOVERY) {
            // Send means send: nothing to pick up, or one already out, both read grey.
            buy.f_93623_ = f_97732_.deaths() > 0 && f_97732_.recovery() == 0;
        } else {
            buy.f_93623_ = true;
        }
        // A serial change marks a new server result; on the first sync the serial is only
        // recorded, so a result left over from before the screen opened is not shown.
        if (f_97732_.serial() != seenSerial) {
            if (seenSerial >= 0 && f_97732_.result() > 0) {
                int r = f_97732_.result();
                status = Ui.t("drone.result." + r);
                // Success results are cyan, the neutral sweeper-off and full results are grey, and
                // any other result is orange.
                statusColor = r == DronePadMenu.BOUGHT || r == DronePadMenu.SENT || r == DronePadMenu.SWEEPER_ON
                        || r == DronePadMenu.CHARGED ? 0xFF5AE2DF
                        : r == DronePadMenu.SWEEPER_OFF || r == DronePadMenu.FULL ? 0xFF9FB3BC : 0xFFFFA36C;
            }
            seenSerial = f_97732_.serial();
        }
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        int x = f_97735_;
        int y = f_97736_;
        int tab = f_97732_.tab();
        Ui.panel(g, x, y, W, H);
        Ui.header(g, f_96547_, x, y, W, f_96539_, Ui.t("drone.tab." + TABS[tab]));

        // One-pixel divider at x offset 33 (7+24+2) between the tab column and the content area.
        g.m_280509_(x + TAB_X + TAB + 2, y + AREA_Y - 1, x + TAB_X + TAB + 3, y + AREA_Y + AREA_H,
                0xFF3D5C6D);

        if (tab == DronePadMenu.STORAGE) {
            storage(g, x, y);
        } else if (tab == DronePadMenu.CORES) {
            cores(g, x, y);
        } else {
            shop(g, x, y, tab);
        }
        // Drawn one pixel up and left of the menu's inventory origin, so the frame sits around the
        // slots.
        Ui.inventory(g, x + DronePadMenu.INV_X - 1, y + DronePadMenu.INV_Y - 1);
    }

    private void storage(GuiGraphics g, int x, int y) {
        Component page = Ui.t("drone.storage.page", f_97732_.page() + 1, DroneRules.PAGES);
        // Centred on x offset 168-29 = 139 relative to the area, the middle of the gap between the
        // prev button's right edge (-42) and the next button (-16).
        Ui.text(g, f_96547_, page, x + AREA_X + AREA_W - 29 - f_96547_.m_92852_(page) / 2, y + AREA_Y + 2,
                0xFF9FB3BC, 26);
        // The used count turns red once the slot limit is reached.
        Ui.text(g, f_96547_, Ui.t("drone.storage.used", f_97732_.used(), DroneRules.SLOTS),
                x + AREA_X, y + AREA_Y + 2,
                f_97732_.used() >= DroneRules.SLOTS ? 0xFFED7369 : 0xFFEDF5F8, 106);

        // 6 rows by 9 columns on an 18 px pitch, one pixel outside each menu slot position.
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 9; c++) {
                Ui.slot(g, x + DronePadMenu.SLOT_X - 1 + c * 18,
                        y + DronePadMenu.SLOT_Y - 1 + r * 18, 0xFF3D5C6D);
            }
        }
        Component foot = f_97732_.waiting() > 0
                ? Ui.t("drone.storage.waiting", f_97732_.waiting())
                : Ui.t("drone.storage.hint");
        // Placed 3 px below the grid, whose 6 rows × 18 px make up the 108.
        Ui.wrap(g, f_96547_, foot, x + AREA_X, y + DronePadMenu.SLOT_Y + 108 + 3, AREA_W,
                f_97732_.waiting() > 0 ? 0xFFFFA36C : 0xFF9FB3BC, 2);
    }

    private void shop(GuiGraphics g, int x, int y, int tab) {
        int cx = x + AREA_X;
        int cy = y + AREA_Y;
        Ui.card(g, cx, cy, AREA_W, AREA_H, 0xFFC9A24B);

        // Dark 36 px box; the icon is drawn 2 px inside it and scaled 2x, so the 16 px icon fills
        // 32 px.
        g.m_280509_(cx + 6, cy + 5, cx + 6 + 36, cy + 5 + 36, 0xFF0A1218);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx + 8, cy + 7, 0);
        g.m_280168_().m_85841_(2.0F, 2.0F, 1.0F);
        icon(g, tab, 0, 0);
        // Popping the pose restores the translation and scale before any text is drawn.
        g.m_280168_().m_85849_();

        Ui.text(g, f_96547_, Ui.t("drone.name." + TABS[tab]), cx + 8 + 40, cy + 8, 0xFFEDF5F8, AREA_W - 52);
        if (status != null) {
            Ui.wrap(g, f_96547_, status, cx + 8 + 40, cy + 20, AREA_W - 52, statusColor, 2);
        } else if (tab == DronePadMenu.RECOVERY && f_97732_.recovery() > 0) {
            Ui.wrap(g, f_96547_, Ui.t("drone.recovery.stage." + f_97732_.recovery()), cx + 8 + 40,
                    cy + 20, AREA_W - 52, 0xFF5AE2DF, 2);
        }

        // An owned sweeper shows only its duty text; the description, price and cost rows are
        // skipped.
        boolean owned = tab == DronePadMenu.SWEEPER && f_97732_.sweeper() > 0;
        int ty;
        if (owned) {
            // Ui.wrap returns the y below the wrapped text, which lets the following blocks stack
            // under it.
            ty = Ui.wrap(g, f_96547_, Ui.t(f_97732_.sweeper() == 2
                    ? "drone.sweeper.on_duty" : "drone.sweeper.off_duty"),
                    cx + 8, cy + 46, 152,
                    f_97732_.sweeper() == 2 ? 0xFF5AE2DF : 0xFF9FB3BC, 4);
        } else {
            ty = Ui.wrap(g, f_96547_, Ui.t("drone.desc." + TABS[tab]), cx + 8, cy + 46,
                    152, 0xFF9FB3BC, 5);
            if (tab == DronePadMenu.RECOVERY) {
                // Recovery appends its drop-site list under the description and passes back the
                // new bottom y.
                ty = recovery(g, cx + 8, ty + 1, 152);
            }
            int by = ty + 3;
            Ui.rule(g, cx + 6, by, AREA_W - 12);
            Ui.text(g, f_96547_, Ui.t("drone.price"), cx + 8, by + 6, 0xFFC9A24B, 60);
            // The buy button's y follows the price rule, so its height depends on how long the
            // description wrapped.
            buy.m_253211_(by + 3);
            ListTag rows = f_97732_.costs(tab);
            // At most four cost rows, in two columns 80 px apart and two rows 17 px apart; row 3
            // lands at +80 x and +17 y.
            for (int i = 0; i < rows.size() && i < 4; i++) {
                CompoundTag row = (CompoundTag) rows.get(i);
                int rx = cx + 8 + (i % 2) * 80;
                int ry = by + 21 + (i / 2) * 17;
                ItemStack item = ItemStack.m_41712_(row.m_128469_("item"));
                int need = row.m_128451_("count");
                int have = row.m_128451_("have");
                g.m_280480_(item, rx, ry);
                Ui.text(g, f_96547_, Component.m_237113_(have + "/" + need), rx + 19, ry + 5,
                        have >= need ? 0xFFEDF5F8 : 0xFFED7369, 58);
            }
        }
    }

    private void cores(GuiGraphics g, int x, int y) {
        int cx = x + AREA_X;
        int cy = y + AREA_Y;
        Ui.card(g, cx, cy, AREA_W, AREA_H, 0xFFC9A24B);
        // The attack core takes the top 58 px and the support core the next row; rules separate
        // them from the refill section at 118.
        core(g, cx, cy + 4, true, f_97732_.costs(DronePadMenu.CORES));
        Ui.rule(g, cx + 6, cy + CORE_ROW - 2, AREA_W - 12);
        core(g, cx, cy + CORE_ROW + 4, false, f_97732_.supportCosts());
        Ui.rule(g, cx + 6, cy + REFILL_Y - 2, AREA_W - 12);

        // Refill section below both cores.
        int ry = cy + REFILL_Y + 2;
        Ui.text(g, f_96547_, Ui.t("drone.cores.refill"), cx + 8, ry, 0xFFC9A24B, 152);
        // No cores shows a notice, a zero recharge shows the full message, and otherwise the
        // infected-energy count is shown against what the recharge needs.
        if (f_97732_.cores() == 0) {
            Ui.wrap(g, f_96547_, Ui.t("drone.cores.none"), cx + 8, ry + 11, 152, 0xFF9FB3BC, 1);
        } else if (f_97732_.recharge() == 0) {
            Ui.wrap(g, f_96547_, Ui.t("drone.cores.full", f_97732_.cores()), cx + 8, ry + 11, 152,
                    0xFF9FB3BC, 1);
        } else {
            g.m_280480_(new ItemStack(ForgeRegistries.ITEMS.getValue(
                    new ResourceLocation("eternal_defense:infected_ardent_energy"))), cx + 8, ry + 9);
            Ui.text(g, f_96547_, Component.m_237113_(f_97732_.infected() + "/" + f_97732_.recharge()),
                    cx + 8 + 19, ry + 14,
                    f_97732_.infected() >= f_97732_.recharge() ? 0xFFEDF5F8 : 0xFFED7369, 68);
        }
        if (status != null) {
            // 88 px wide at the bottom left, so it ends at x offset 96, before the recharge button
            // at 102.
            Ui.wrap(g, f_96547_, status, cx + 8, cy + AREA_H - 18, 88, statusColor, 2);
        }
    }

    /** One half of the page: the core, what it holds, and what it costs. */
    private void core(GuiGraphics g, int cx, int ry, boolean attack, ListTag rows) {
        g.m_280480_(new ItemStack(attack
                ? ObdeVel.ATTACK_CORE.get() : ObdeVel.SUPPORT_CORE.get()), cx + 7, ry);
        Ui.text(g, f_96547_, Ui.t(attack ? "drone.cores.attack" : "drone.cores.support"), cx + 27, ry,
                0xFFEDF5F8, 88);
        // The support line reports DroneRules.throwsLeft for a full support core instead of a flat
        // constant.
        Ui.text(g, f_96547_, attack
                        ? Ui.t("drone.cores.attack_holds", DroneRules.ATTACK_CORE)
                        : Ui.t("drone.cores.support_holds", DroneRules.throwsLeft(DroneRules.SUPPORT_CORE, false)),
                cx + 27, ry + 10, 0xFF9FB3BC, 88);

        // Same two-column layout as shop(), but with rows 16 px apart to fit the shorter core row.
        for (int i = 0; i < rows.size() && i < 4; i++) {
            CompoundTag row = (CompoundTag) rows.get(i);
            int rx = cx + 8 + (i % 2) * 80;
            int yy = ry + 21 + (i / 2) * 16;
            ItemStack item = ItemStack.m_41712_(row.m_128469_("item"));
            int need = row.m_128451_("count");
            int have = row.m_128451_("have");
            g.m_280480_(item, rx, yy);
            Ui.text(g, f_96547_, Component.m_237113_(have + "/" + need), rx + 19, yy + 5,
                    have >= need ? 0xFFEDF5F8 : 0xFFED7369, 58);
        }
    }

    /**
     * Returns the y below whatever it drew, so shop() can place the price block after it.
     */
    private int recovery(GuiGraphics g, int x, int y, int w) {
        // A drone already out overrides the list of deaths.
        if (f_97732_.recovery() > 0) {
            return Ui.wrap(g, f_96547_, Ui.t("drone.recovery.flying"), x, y, w, 0xFF5AE2DF, 3);
        }
        // Either an empty row list or a zero death count is treated as having nothing to recover.
        if (f_97732_.deathRows.isEmpty() || f_97732_.deaths() == 0) {
            return Ui.wrap(g, f_96547_, Ui.t("drone.recovery.none"), x, y, w, 0xFFFFA36C, 2);
        }
        Ui.text(g, f_96547_, Ui.t("drone.recovery.deaths", f_97732_.deaths()), x, y, 0xFFEDF5F8, w);
        y += 11;
        // At most two death rows are listed, 11 px apart.
        for (int i = 0; i < f_97732_.deathRows.size() && i < 2; i++) {
            DronePadMenu.DeathRow d = f_97732_.deathRows.get(i);
            boolean home = d.dimension().equals("minecraft:overworld");
            // The dimension name drops its namespace and turns underscores into spaces, e.g.
            // "minecraft:the_nether" becomes "the nether"; with no colon, indexOf gives -1 and the
            // whole string is kept.
            String dim = d.dimension().substring(d.dimension().indexOf(':') + 1).replace('_', ' ');
            Component row = home
                    ? Ui.t("drone.recovery.row", d.pos().m_123341_(), d.pos().m_123343_(), d.minutes())
                    : Ui.t("drone.recovery.row_away", dim, d.pos().m_123341_(), d.pos().m_123343_(), d.minutes());
            Ui.text(g, f_96547_, row, x, y, 0xFF9FB3BC, w);
            y += 11;
        }
        return y;
    }

    /** Draws the icon of a tab. */
    private void icon(GuiGraphics g, int tab, int x, int y) {
        // Default covers the deployer tab and any index not matched above.
        switch (tab) {
            case DronePadMenu.STORAGE -> g.m_280480_(new ItemStack(Items.f_42009_), x, y);
            case DronePadMenu.RECOVERY -> baked(g, DroneClient.ICON_RECOVERY, x, y);
            case DronePadMenu.SWEEPER -> baked(g, DroneClient.ICON_ROOMBA, x, y);
            case DronePadMenu.PACKAGE -> g.m_280480_(new ItemStack(ObdeVel.DELIVERY_DRONE.get()), x, y);
            case DronePadMenu.ARM -> g.m_280480_(new ItemStack(ObdeVel.DRONE_ARM.get()), x, y);
            case DronePadMenu.CORES -> g.m_280480_(new ItemStack(ObdeVel.ATTACK_CORE.get()), x, y);
            default -> g.m_280480_(new ItemStack(ObdeVel.DRONE_DEPLOYER.get()), x, y);
        }
    }

    /**
     * Renders a baked model as a 16x16 GUI icon; models without block light get flat item lighting.
     */
    static void baked(GuiGraphics g, ResourceLocation model, int x, int y) {
        Minecraft mc = Minecraft.m_91087_();
        BakedModel baked = mc.m_91304_().getModel(model);
        g.m_280168_().m_85836_();
        // Moves to the icon's centre at depth 150, so the scaled model is centred on the 16x16
        // cell.
        g.m_280168_().m_252880_(x + 8, y + 8, 150);
        // Flips y, since the model's up direction points the opposite way to GUI y, which grows
        // downward.
        g.m_280168_().m_252931_(new Matrix4f().scaling(1, -1, 1));
        g.m_280168_().m_85841_(16, 16, 16);
        // Flat lighting is switched on only around this one draw and switched back after the
        // buffer call below.
        boolean flat = !baked.m_7547_();
        if (flat) {
            Lighting.m_84930_();
        }
        // The stack is only a placeholder; the model drawn is the baked one passed in last, at the
        // full-bright light value.
        mc.m_91291_().m_115143_(new ItemStack(Items.f_41905_),
                ItemDisplayContext.GUI, false,
                g.m_280168_(), g.m_280091_(), SupportClient.FULL_BRIGHT,
                OverlayTexture.f_118083_, baked);
        g.m_280262_();
        if (flat) {
            Lighting.m_84931_();
        }
        g.m_280168_().m_85849_();
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // m_280273_ runs before the widgets and slots, and m_280072_ after them, so the latter
        // draws on top.
        m_280273_(g);
        super.m_88315_(g, mx, my, partial);
        m_280072_(g, mx, my);
    }
}
