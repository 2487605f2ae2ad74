/*
 * Draws and drives the client screen of a ration-assembly station menu: a food grid, fuel and
 * wrapper slots, an output slot, a nutrition and saturation summary and a status line. Its two
 * buttons send action ids through BeaconNetwork, and update(), which both overridden hooks call,
 * resets their enabled state from the menu's check and item slots. While a stack is carried over a
 * food slot, a Preview of the held food against the other slots' nutrition turns the slot, the
 * figures and the bar red when it would not fit, and it drives the over-limit tooltip. A nested
 * subscriber binds the screen to its menu type during client setup.
 */
package dev.obdevel.beacon;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Vanilla-style menu of the ration assembler. */
final class MreStationScreen extends AbstractContainerScreen<MreStation.StationMenu> {
    /**
     * Pixel offsets from the panel's top-left corner; nutritionBar divides BAR_W by the nutrition
     * maximum to size each point's segment.
     */
    static final int W = 176, H = 238, CARD_Y = 30, CARD_H = 54, TOTALS_Y = 87, TOTALS_H = 36,
            BUTTON_Y = 126, STATUS_Y = 145, BAR_X = 16, BAR_W = 140;
    static final int NUTRITION = 0xFFD9A441, SATURATION = 0xFFFFD166;

    /**
     * Assigned in m_7856_; update() reads both, so it must only run after they exist.
     */
    Ui.UiButton make, takeBack;

    MreStationScreen(MreStation.StationMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        f_97726_ = W;
        f_97727_ = H;
    }

    private void action(int id) {
        BeaconNetwork.menuButton(f_97732_.f_38840_, id);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Both buttons share the BUTTON_Y row, 94 and 62 pixels wide. Calling update() right away
        // means the first frame already shows the right enabled state.
        make = m_142416_(new Ui.UiButton(f_97735_ + 8, f_97736_ + BUTTON_Y, 94, 16,
                Ui.t("mre.make"), Ui.Look.PRIMARY, b -> action(MreStation.StationMenu.MAKE)));
        takeBack = m_142416_(new Ui.UiButton(f_97735_ + 106, f_97736_ + BUTTON_Y, 62, 16,
                Ui.t("mre.take_back"), Ui.Look.NORMAL, b -> action(MreStation.StationMenu.TAKE_BACK)));
        update();
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        update();
    }

    private void update() {
        // Make depends only on check().ready(), while take-back is enabled when any of the first
        // SLOTS stacks fails its m_41619_() test, so it stays usable when the meal fails the
        // check.
        make.f_93623_ = f_97732_.check().ready();
        boolean any = false;
        for (int i = 0; i < MreStation.SLOTS; i++) any |= !f_97732_.items.m_8020_(i).m_41619_();
        takeBack.f_93623_ = any;
    }

    /**
     * Yields the hovered index only for slots of the menu's own items container with an index
     * below FOOD_SLOTS; player inventory slots, station slots past the food range and no hover all
     * give -1.
     */
    private int hoveredFood() {
        return f_97734_ != null && f_97734_.f_40218_ == f_97732_.items && f_97734_.m_150661_() < MreRules.FOOD_SLOTS
                ? f_97734_.m_150661_() : -1;
    }

    /**
     * others is what nutritionExcept returns for the hovered slot index, and fits() leaves the
     * limit test to MreRules.fits.
     */
    private record Preview(int others, MreRules.Food food) {
        boolean fits() {
            return MreRules.fits(others, food.nutrition());
        }
    }

    private Preview preview() {
        int slot = hoveredFood();
        // No preview without a hovered food slot, while the m_142621_() stack passes its
        // m_41619_() test, or when MreStation.food gives no Food for that stack.
        if (slot < 0 || f_97732_.m_142621_().m_41619_()) return null;
        MreRules.Food f = MreStation.food(f_97732_.m_142621_(), f_97732_.player);
        return f == null ? null : new Preview(MreStation.nutritionExcept(f_97732_.items, slot, f_97732_.player), f);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        int x = f_97735_, y = f_97736_;
        MreStation.Check check = f_97732_.check();
        boolean ready = check.ready();
        // One colour per ready state, reused for both cards, the arrow's partner backdrop and the
        // output slot frame.
        int accent = ready ? 0xFF5AE2DF : 0xFFC9A24B;
        Ui.panel(g, x, y, W, H);
        Ui.header(g, f_96547_, x, y, W, f_96539_, Ui.t("mre.subtitle"));

        // Food input, fuel, wrapper, output
        Ui.card(g, x + 8, y + CARD_Y, 160, CARD_H, accent);
        Ui.text(g, f_96547_, Ui.t("mre.food_label"), x + 16, y + CARD_Y + 3, 0xFFEDF5F8, 62);
        Ui.text(g, f_96547_, Ui.t("mre.seal_label"), x + 81 - 1, y + CARD_Y + 3, 0xFFEDF5F8, 40);
        // The food grid: the slot you hover goes red when its ration would overfill the meal.
        for (int i = 0; i < MreRules.FOOD_SLOTS; i++)
            Ui.slot(g, x + 17 - 1 + (i % 3) * 18, y + 43 - 1 + (i / 3) * 18,
                    i == hoveredFood() && preview() != null && !preview().fits() ? 0xFFED7369 : 0xFF3D5C6D);
        // The fuel and wrapper frames take the warning colour while their slot passes m_41619_(),
        // and a ghost of the expected item is drawn into them below.
        Ui.slot(g, x + 81 - 1, y + 43 - 1, f_97732_.items.m_8020_(MreStation.FUEL).m_41619_() ? 0xFFFFA36C : 0xFF3D5C6D);
        Ui.slot(g, x + 81 - 1, y + 61 - 1, f_97732_.items.m_8020_(MreStation.PAPER).m_41619_() ? 0xFFFFA36C : 0xFF3D5C6D);
        if (f_97732_.items.m_8020_(MreStation.FUEL).m_41619_())
            Ui.ghost(g, new ItemStack(ObdeVel.MARINES_FUEL.get()), x + 81, y + 43);
        if (f_97732_.items.m_8020_(MreStation.PAPER).m_41619_()) Ui.ghost(g, new ItemStack(Items.f_42516_), x + 81, y + 61);
        arrow(g, x + 104, y + 52 + 4, ready ? 0xFF5AE2DF : 0xFF3D5C6D);
        // Backdrop extends 3 pixels around the 18-pixel output slot and is brighter when the meal
        // is ready.
        g.m_280509_(x + 139 - 3, y + 52 - 3, x + 139 + 19, y + 52 + 19,
                ready ? 0xFF2F8D8C : 0xFF2A4555);
        Ui.slot(g, x + 139 - 1, y + 52 - 1, accent);
        if (f_97732_.items.m_8020_(MreStation.OUTPUT).m_41619_())
            Ui.ghost(g, new ItemStack(ObdeVel.MRE.get()), x + 139, y + 52);
        Component label = Ui.t("mre.output_label");
        // Centres the label under the output slot: the slot's centre x+147 minus half the value
        // m_92852_ returns for the label.
        Ui.text(g, f_96547_, label, x + 139 + 8 - f_96547_.m_92852_(label) / 2, y + 52 + 21, 0xFF9FB3BC);

        // Meal summary
        Ui.card(g, x + 8, y + TOTALS_Y, 160, TOTALS_H, accent);
        // Index -1 matches no slot, so n covers the whole meal. With a preview the bar starts from
        // others and the number shows others plus the held food, e.g. others 14 and food 8 shows
        // 22 against the maximum.
        int n = MreStation.nutritionExcept(f_97732_.items, -1, f_97732_.player);
        // Saturation falls back to 0 when the check has no totals, keeping the number and bar
        // defined for a meal that fails the check.
        float sat = check.totals() == null ? 0 : check.totals().saturation();
        Preview p = preview();
        int base = p == null ? n : p.others();
        Ui.text(g, f_96547_, Ui.t("mre.nutrition_label"), x + 16, y + TOTALS_Y + 3, 0xFFEDF5F8, 70);
        // Colour priority: red for an overflowing preview, then the ready colour once n reaches
        // the maximum, else plain text.
        Ui.right(g, f_96547_, Ui.t("mre.nutrition_value", p == null ? n : p.others() + p.food().nutrition(),
                        MreRules.MAX_NUTRITION), x + 16 + BAR_W, y + TOTALS_Y + 3,
                p != null && !p.fits() ? 0xFFED7369 : n >= MreRules.MAX_NUTRITION ? 0xFF5AE2DF : 0xFFEDF5F8);
        nutritionBar(g, x + 16, y + TOTALS_Y + 13, base, p == null ? 0 : p.food().nutrition(),
                p != null && !p.fits());
        Ui.text(g, f_96547_, Ui.t("mre.saturation_label"), x + 16, y + TOTALS_Y + 21, 0xFFEDF5F8, 70);
        Ui.right(g, f_96547_, Component.m_237113_(MreRules.number(sat)), x + 16 + BAR_W, y + TOTALS_Y + 21,
                0xFF9FB3BC);
        Ui.bar(g, x + 16, y + TOTALS_Y + 31, BAR_W, 3, sat / MreRules.MAX_SATURATION, SATURATION);

        // Status
        Component status;
        int color;
        if (ready) {
            // The ready text shows the checked totals; when the menu's containers() list is
            // non-empty its size is appended through mre.status.back.
            status = Ui.t("mre.status.ready", check.totals().nutrition(),
                    MreRules.number(check.totals().saturation()));
            int back = f_97732_.containers().size();
            if (back > 0) status = status.m_6881_().m_7220_(Ui.t("mre.status.back", back));
            color = 0xFF5AE2DF;
        } else {
            // The problem string is a translation key suffix, so every problem the check reports
            // needs an mre.problem entry; no_food gets the muted colour instead of the warning
            // one.
            status = Ui.t("mre.problem." + check.problem(), MreRules.MAX_NUTRITION);
            color = check.problem().equals("no_food") ? 0xFF9FB3BC : 0xFFFFA36C;
        }
        Ui.text(g, f_96547_, status, x + 8, y + STATUS_Y, color, 160);

        Ui.inventory(g, x + 7, y + 158 - 1);
    }

    /** Nutrition 0-20 with the meal already in it and what hovering adds: faint green while the meal
     *  still fits, red where it would pass the limit. */
    private static void nutritionBar(GuiGraphics g, int x, int y, int have, int adding, boolean over) {
        // per is integer pixels per point; if the maximum is 20, per is 7 and twenty points fill
        // all 140 pixels exactly.
        int per = BAR_W / MreRules.MAX_NUTRITION;
        g.m_280509_(x, y, x + BAR_W, y + 5, 0xFF354C59);
        g.m_280509_(x, y + 4, x + BAR_W, y + 5, 0xFF0A1218);
        // Clamped so an overfull meal fills the bar without running past its right edge.
        int fill = Math.min(MreRules.MAX_NUTRITION, have) * per;
        if (fill > 0) {
            g.m_280509_(x, y, x + fill, y + 5, NUTRITION);
            g.m_280509_(x, y, x + fill, y + 1, 0x55FFFFFF);
        }
        if (adding > 0) {
            // The preview segment runs from fill to the clamped sum. Example with per 7 and
            // maximum 20: have 14 and adding 8 gives fill 98 and end 140, and an overflow adds a
            // 2-pixel red cap at the right edge.
            int end = Math.min(MreRules.MAX_NUTRITION, have + adding) * per;
            g.m_280509_(x + fill, y, x + end, y + 5, over ? 0xFFED7369 : 0xFF2F8D8C);
            if (over) g.m_280509_(x + BAR_W - 2, y - 1, x + BAR_W, y + 6, 0xFFED7369);
        }
        // A divider after each point, darker on even points.
        for (int i = 1; i < MreRules.MAX_NUTRITION; i++)
            g.m_280509_(x + i * per, y, x + i * per + 1, y + 5, i % 2 == 0 ? 0x99000000 : 0x44000000);
    }

    /**
     * A 2-pixel shaft 20 long, then five 1-pixel columns shrinking from 10 to 2 pixels tall form a
     * right-pointing head.
     */
    private static void arrow(GuiGraphics g, int x, int y, int color) {
        g.m_280509_(x, y + 3, x + 20, y + 5, color);
        for (int i = 0; i < 5; i++)
            g.m_280509_(x + 20 + i, y - 1 + i, x + 21 + i, y + 9 - i, color);
    }

    /**
     * Left empty so this pass draws nothing; every label is drawn in m_7286_.
     */
    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {}

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        super.m_88315_(g, mx, my, partial);
        m_280072_(g, mx, my);
        // At most one extra tooltip, in priority order: the over-limit warning, a hovered station
        // slot's description, the totals help over the summary card when no slot is hovered, then
        // the problem text over the disabled make button.
        Preview p = preview();
        if (p != null && !p.fits()) {
            g.m_280245_(f_96547_, f_96547_.m_92923_(Ui.t("mre.over_tip", p.others(), p.food().nutrition(),
                            p.others() + p.food().nutrition(), MreRules.MAX_NUTRITION)
                    .m_6881_().m_130940_(ChatFormatting.RED), 190), mx, my);
        } else if (f_97734_ != null && f_97734_.f_40218_ == f_97732_.items && !f_97734_.m_6657_()
                && f_97732_.m_142621_().m_41619_()) {
            int slot = f_97734_.m_150661_();
            // Any index that is not food, FUEL or PAPER falls through to the output key.
            String key = slot < MreRules.FOOD_SLOTS ? "mre.slot.food" : slot == MreStation.FUEL ? "mre.slot.fuel"
                    : slot == MreStation.PAPER ? "mre.slot.paper" : "mre.slot.output";
            g.m_280245_(f_96547_, f_96547_.m_92923_(Ui.t(key, MreRules.MAX_NUTRITION), 190), mx, my);
        } else if (f_97734_ == null && Ui.inside(mx, my, f_97735_ + 8, f_97736_ + TOTALS_Y, 160, TOTALS_H)) {
            g.m_280245_(f_96547_, f_96547_.m_92923_(Ui.t("mre.totals_tip", MreRules.MAX_NUTRITION), 190), mx, my);
        } else if (!make.f_93623_ && make.m_274382_())
            g.m_280245_(f_96547_, f_96547_.m_92923_(Ui.t("mre.problem." + f_97732_.check().problem(),
                    MreRules.MAX_NUTRITION), 190), mx, my);
    }

    /** Client-only menu registration. */
    @Mod.EventBusSubscriber(modid = "eternal_defense", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class MreRegistration {
        @SubscribeEvent
        public static void mreScreens(FMLClientSetupEvent e) {
            // enqueueWork defers the registration to the main thread instead of the parallel setup
            // dispatch.
            e.enqueueWork(() -> MenuScreens.m_96206_(ObdeVel.MRE_STATION_MENU.get(), MreStationScreen::new));
        }
    }
}
