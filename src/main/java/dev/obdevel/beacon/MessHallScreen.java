package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * The Mess Hall's menu screen: the hall's Mk, its eight-slot pantry and the buttons of
 * {@link MessHallMenu} (meal mode, effect toggles, clear, cook, upgrade) over the inventory, with
 * a message line that tells the order or why the server refused a button.
 */
final class MessHallScreen extends AbstractContainerScreen<MessHallMenu> {
    /** Screen size: the vanilla container width, down to the hotbar the menu places at y 142. */
    static final int W = 176, H = 166;

    /** The mode buttons, cook, clear and upgrade. */
    Ui.UiButton normal, stew, cook, clear, upgrade;
    /** The effect toggles, in effect order. */
    final List<Ui.UiButton> toggles = new ArrayList<>();
    /** The last refusal serial seen; -1 before the first frame. */
    private int lastSerial = -1;
    /** When the last refusal arrived; 0 for none. */
    private long refusedAt;

    /** The screen of {@code menu}. */
    MessHallScreen(MessHallMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The size must be set in the constructor, because init centres the panel from these
        // values before placing the buttons.
        f_97726_ = W;
        f_97727_ = H;
    }

    /** Sends button {@code id} of the open menu to the server. */
    private void action(int id) {
        // The container id sends the button to this menu and to no other the player may have had
        // open.
        BeaconNetwork.menuButton(f_97732_.f_38840_, id);
    }

    /**
     * Places the buttons around the pantry: the modes at its left, cook and clear at its right,
     * and under it one toggle per meal effect and the upgrade.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Every button is placed relative to the panel's corner, so they follow the panel when the
        // window resizes.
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
        toggles.clear();
        // Toggle i sends EFFECT + i and later reads bit i of chosen. Both follow the effects'
        // ordinal order.
        for (int i = 0; i < effects.length; i++) {
            // A local copy per pass gives each lambda its own id.
            int id = MessHallMenu.EFFECT + i;
            // Labelled as a meal names the effect: its name at level I, the level the hall cooks.
            toggles.add(m_142416_(new Ui.UiButton(x + 8 + i * 40, y + 58, 38, 14,
                    new MealData.Bonus(effects[i], 0).description(true), Ui.Look.TOGGLE, b -> action(id))));
        }
        upgrade = m_142416_(new Ui.UiButton(x + 128, y + 58, 40, 14, Ui.t("meal.upgrade"), Ui.Look.NORMAL,
                b -> action(MessHallMenu.UPGRADE)));
        // Stews come with a tier that cooks them, and the upgrade stops at the last Mk.
        stew.f_93623_ = MealRules.tier(f_97732_.mk).stew();
        // The button stays disabled once no further kitchen Mk is offered.
        upgrade.f_93623_ = Economy.kitchen(f_97732_.mk) != null;
        // The first sync of the buttons happens before the first frame is drawn.
        update();
    }

    /**
     * Keeps the buttons in step with what the server syncs: cook is enabled while a pantry slot
     * holds something, the chosen toggles are lit and the mode's tab is selected.
     */
    private void update() {
        boolean any = false;
        // Any one filled slot enables cook, even when the chosen effects need more. The server
        // then refuses with the pantry message.
        for (int i = 0; i < f_97732_.ingredients.m_6643_(); i++) any |= !f_97732_.ingredients.m_8020_(i).m_41619_();
        cook.f_93623_ = any;
        // Bit i of chosen lights toggle i. For example, a value of 5 lights toggles 0 and 2.
        for (int i = 0; i < toggles.size(); i++) toggles.get(i).on = (f_97732_.chosen.m_6501_() >> i & 1) != 0;
        stew.selected = f_97732_.stew.m_6501_() == 1;
        normal.selected = !stew.selected;
        // The first frame adopts the serial, so a refusal from before opening never shows.
        if (lastSerial >= 0 && f_97732_.serial.m_6501_() != lastSerial) refusedAt = Util.m_137550_();
        // The serial is adopted every frame, so each new value starts the timer only once.
        lastSerial = f_97732_.serial.m_6501_();
    }

    /** Draws the message line at x, y: a refusal for four seconds, else the order: the mode and the chosen effects. */
    private void message(GuiGraphics g, int x, int y) {
        // refusedAt stays 0 until a refusal arrives. The window is 4000 ms, the four seconds of
        // the message.
        if (refusedAt > 0 && Util.m_137550_() - refusedAt < 4000L) {
            Ui.text(g, f_96547_, Ui.t("meal.refused." + MessHallMenu.REFUSALS.get(f_97732_.refused.m_6501_())), x, y, Ui.ORANGE);
            return;
        }
        // The tab's label is copied, so appending the effects leaves the button's own label
        // unchanged.
        MutableComponent line = (stew.selected ? stew : normal).m_6035_().m_6881_();
        // Each lit toggle's label follows a middle-dot separator, in effect order.
        for (Ui.UiButton t : toggles) if (t.on) line.m_130946_(" \u00b7 ").m_7220_(t.m_6035_());
        Ui.text(g, f_96547_, line, x, y, Ui.MUTED);
    }

    /** Draws the panel, the title and Mk, the pantry's slot frames, the inventory frames and the message line. */
    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        int x = f_97735_, y = f_97736_;
        Ui.panel(g, x, y, W, H);
        Ui.text(g, f_96547_, f_96539_, x + 8, y + 6, Ui.TEXT, 120);
        Ui.right(g, f_96547_, Ui.t("meal.mk", f_97732_.mk), x + W - 8, y + 6, Ui.GOLD);
        // Frames sit one pixel up and to the left of the menu's slot positions. They use the same
        // constants, so frame and slot stay aligned.
        for (int i = 0; i < f_97732_.ingredients.m_6643_(); i++)
            Ui.slot(g, x + MessHallMenu.PANTRY_X - 1 + (i % MessHallMenu.PANTRY_COLS) * 18,
                    y + MessHallMenu.PANTRY_Y - 1 + (i / MessHallMenu.PANTRY_COLS) * 18, Ui.BORDER);
        Ui.inventory(g, x + 7, y + MessHallMenu.INV_Y - 1);
        message(g, x + 8, y + 74);
    }

    /** Left empty: the background draws the title. */
    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {}

    /** The buttons brought up to date, then the background, slots and items, and the hovered item's tooltip. */
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // The data slots change with no callback, so the buttons are refreshed every frame, before
        // anything is drawn.
        update();
        // The darkened background is drawn first, then the panel and slots over it, and the
        // tooltip last.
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
