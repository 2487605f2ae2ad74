package dev.obdevel.beacon;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * The Mess Hall's menu screen: the hall's Mk, its eight-slot pantry and the buttons of
 * {@link MessHallMenu} (meal mode, effect toggles, clear, cook, upgrade) over the inventory.
 */
final class MessHallScreen extends AbstractContainerScreen<MessHallMenu> {
    /** Screen size: the vanilla container width, down to the hotbar the menu places at y 142. */
    static final int W = 176, H = 166;

    /** The mode buttons, cook, clear and upgrade. */
    Ui.UiButton normal, stew, cook, clear, upgrade;

    /** The screen of {@code menu}. */
    MessHallScreen(MessHallMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        f_97726_ = W;
        f_97727_ = H;
    }

    /** Sends button {@code id} of the open menu to the server. */
    private void action(int id) {
        BeaconNetwork.menuButton(f_97732_.f_38840_, id);
    }

    /**
     * Places the buttons around the pantry: the modes at its left, cook and clear at its right,
     * and under it one toggle per meal effect and the upgrade.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = f_97735_, y = f_97736_;
        normal = m_142416_(new Ui.UiButton(x + 8, y + 20, 42, 16, Ui.t("meal.mode.normal"), Ui.Look.TAB,
                b -> action(MessHallMenu.MODE_NORMAL)));
        stew = m_142416_(new Ui.UiButton(x + 8, y + 38, 42, 16, Ui.t("meal.mode.stew"), Ui.Look.TAB,
                b -> action(MessHallMenu.MODE_STEW)));
        cook = m_142416_(new Ui.UiButton(x + 128, y + 20, 40, 16, Ui.t("meal.cook"), Ui.Look.PRIMARY,
                b -> action(MessHallMenu.COOK)));
        clear = m_142416_(new Ui.UiButton(x + 128, y + 38, 40, 16, Ui.t("meal.clear"), Ui.Look.NORMAL,
                b -> action(MessHallMenu.CLEAR)));
        MealRules.Effect[] effects = MealRules.Effect.values();
        for (int i = 0; i < effects.length; i++) {
            int id = MessHallMenu.EFFECT + i;
            // Labelled as a meal names the effect: its name at level I, the level the hall cooks.
            m_142416_(new Ui.UiButton(x + 8 + i * 40, y + 58, 38, 14,
                    new MealData.Bonus(effects[i], 0).description(true), Ui.Look.TOGGLE, b -> action(id)));
        }
        upgrade = m_142416_(new Ui.UiButton(x + 128, y + 58, 40, 14, Ui.t("meal.upgrade"), Ui.Look.NORMAL,
                b -> action(MessHallMenu.UPGRADE)));
        // Stews come with a tier that cooks them, and the upgrade stops at the last Mk.
        stew.f_93623_ = MealRules.tier(f_97732_.mk).stew();
        upgrade.f_93623_ = Economy.kitchen(f_97732_.mk) != null;
        update();
    }

    /** Keeps the cook button in step with the pantry as the server syncs it. */
    @Override
    protected void m_181908_() {
        super.m_181908_();
        update();
    }

    /** Cook is enabled while a pantry slot holds something. */
    private void update() {
        boolean any = false;
        for (int i = 0; i < f_97732_.ingredients.m_6643_(); i++) any |= !f_97732_.ingredients.m_8020_(i).m_41619_();
        cook.f_93623_ = any;
    }

    /** Draws the panel, the title and Mk, the pantry's slot frames and the inventory frames. */
    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        int x = f_97735_, y = f_97736_;
        Ui.panel(g, x, y, W, H);
        Ui.text(g, f_96547_, f_96539_, x + 8, y + 6, Ui.TEXT, 120);
        Ui.right(g, f_96547_, Ui.t("meal.mk", f_97732_.mk), x + W - 8, y + 6, Ui.GOLD);
        for (int i = 0; i < f_97732_.ingredients.m_6643_(); i++)
            Ui.slot(g, x + MessHallMenu.PANTRY_X - 1 + (i % MessHallMenu.PANTRY_COLS) * 18,
                    y + MessHallMenu.PANTRY_Y - 1 + (i / MessHallMenu.PANTRY_COLS) * 18, Ui.BORDER);
        Ui.inventory(g, x + 7, y + MessHallMenu.INV_Y - 1);
    }

    /** Left empty: the background draws the title. */
    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {}

    /** Background, slots and items, then the hovered item's tooltip. */
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        super.m_88315_(g, mx, my, partial);
        m_280072_(g, mx, my);
    }

    /** Client-only menu registration. */
    @Mod.EventBusSubscriber(modid = "eternal_defense", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class MessHallRegistration {
        /** Registers the screen on the main thread, as the other kitchen screens do. */
        @SubscribeEvent
        public static void messHallScreens(FMLClientSetupEvent e) {
            e.enqueueWork(() -> MenuScreens.m_96206_(ObdeVel.MESS_HALL_MENU.get(), MessHallScreen::new));
        }
    }
}
