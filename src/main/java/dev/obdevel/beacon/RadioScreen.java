/*
 * Draws and drives the radio's menu screen: a row of call buttons, two tabs that switch a shared
 * lower card between nine coin buttons and one button per fire type, a key hint, and the player
 * inventory. Each button click sends an id to BeaconNetwork.menuButton, with different id ranges
 * for calls, coins and fire types, and changes nothing in the menu locally apart from the page
 * flag. refresh copies selection, visibility and clickability from f_97732_ onto the buttons, both
 * after they are built and each time m_181908_ runs. The render override then picks at most one
 * tooltip by a fixed priority.
 */
package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The Handheld Radio screen. A row of support calls sits up top; below it two
 * tabbed pages share one card:
 *
 *   - loadout:  the nine coin slots, shown when near a station
 *   - fire:     choose how the cannons fire
 */
final class RadioScreen extends AbstractContainerScreen<HandheldRadio.RadioMenu> {
    static final int W = 232, H = 254;
    static final int COL = 54;   // horizontal slot pitch

    /**
     * Offsets are relative to the panel corner; the lower card starts at y 90 and is 48 tall, so
     * it ends at 138, just above the hint at HINT_Y.
     */
    static final int FLARE_X = 8, CALL_Y = 68, LOADOUT_CARD = 90, COIN_Y = 106, COIN_W = 18;
    /**
     * HINT_Y works out to 254 - 112 = 142.
     */
    static final int HINT_Y = H - 112, TAB_Y = 93, TAB_H = 12;
    static final int FIRE_Y = 106, FIRE_W = 18;

    /**
     * The four lists keep the built buttons so that refresh and the tooltip code can find them by
     * index, which equals the call, slot or fire-type index.
     */
    private final List<Ui.UiButton> calls = new ArrayList<>();
    private final List<Ui.UiButton> coins = new ArrayList<>();
    private final List<Ui.UiButton> fires = new ArrayList<>();
    private final List<Ui.UiButton> tabs = new ArrayList<>();

    // Which of the radio's two pages is showing.
    private boolean firePage;

    RadioScreen(HandheldRadio.RadioMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        f_97726_ = W;
        f_97727_ = H;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        calls.clear();
        coins.clear();
        fires.clear();
        tabs.clear();
        // The page opens on the fire tab only when the current call kind is FIRE; otherwise it
        // opens on the loadout tab.
        firePage = f_97732_.kind() == SupportCalls.Kind.FIRE;

        // Call buttons keep a 54 px pitch from x + 8, each inset by 1 px and 52 wide, so
        // neighbours leave a 2 px gap. The button for index i sends id i.
        for (int i = 0; i < HandheldRadio.KINDS.length; i++) {
            final int id = i;
            calls.add(m_142416_(new Ui.UiButton(
                    f_97735_ + FLARE_X + i * COL + 1, f_97736_ + CALL_Y, COL - 2, 14,
                    Ui.t("radio.call." + HandheldRadio.KINDS[i].id), Ui.Look.NORMAL, b -> {
                        // The page flag flips here at once, without waiting for the menu to report
                        // the new kind.
                        BeaconNetwork.menuButton(f_97732_.f_38840_, id);
                        // Picking a call switches to the page that belongs to it.
                        if (HandheldRadio.KINDS[id] == SupportCalls.Kind.FIRE) firePage = true;
                        else if (HandheldRadio.KINDS[id] == SupportCalls.Kind.LOADOUT) firePage = false;
                    })));
        }

        // With W = 232 this gives (232 - 24) / 2 = 104. The tabs span x + 11 to 115 and x + 117 to
        // 221, leaving a 2 px gap and 11 px on each side.
        int tabW = (W - 20 - 4) / 2;
        tabs.add(m_142416_(new Ui.UiButton(
                f_97735_ + 11, f_97736_ + TAB_Y, tabW, TAB_H, Ui.t("radio.tab.loadout"), Ui.Look.TAB,
                b -> firePage = false)));
        tabs.add(m_142416_(new Ui.UiButton(
                f_97735_ + 13 + tabW, f_97736_ + TAB_Y, tabW, TAB_H, Ui.t("radio.tab.fire"), Ui.Look.TAB,
                b -> firePage = true)));

        CannonUpgrades.FireType[] types = CannonUpgrades.FireType.values();
        // Centres the fire row; for example, with four types the row starts at (232 - 72) / 2 =
        // 80.
        int fireX = f_97735_ + (W - types.length * FIRE_W) / 2;
        for (int i = 0; i < types.length; i++) {
            final int type = i;
            // Fire-type buttons send ids starting at 20.
            fires.add(m_142416_(new Ui.UiButton(
                            fireX + i * FIRE_W, f_97736_ + FIRE_Y, FIRE_W, FIRE_W, Component.m_237119_(), Ui.Look.NORMAL,
                            b -> BeaconNetwork.menuButton(f_97732_.f_38840_, 20 + type))
                    .noLabel().painter((g, b, hover) ->
                            SupportHudClient.icon(g, types[type], b.m_252754_() + 1, b.m_252907_() + 1, 16))));
        }

        // Nine 18 px coins take 162 px, so the row starts at (232 - 162) / 2 = 35.
        int coinX = f_97735_ + (W - 9 * COIN_W) / 2;
        for (int i = 0; i < 9; i++) {
            final int slot = i;
            // Coin buttons send ids starting at 10.
            coins.add(m_142416_(new Ui.UiButton(
                    coinX + i * COIN_W, f_97736_ + COIN_Y, COIN_W, COIN_W + 6, Component.m_237119_(), Ui.Look.NORMAL,
                    b -> BeaconNetwork.menuButton(f_97732_.f_38840_, 10 + slot))
                    .noLabel().painter((g, b, hover) -> paintCoin(g, b, slot))));
        }

        refresh();
    }

    /** What to show on this slot. While you are out of coins, what you picked shows anyway. */
    private ItemStack shown(int slot) {
        // Falls back to kinds[slot] whenever the coin stack is empty, so a picked slot with no
        // coins left still shows its item.
        return !f_97732_.coins[slot].m_41619_() ? f_97732_.coins[slot] : f_97732_.kinds[slot];
    }

    private void paintCoin(GuiGraphics g, Ui.UiButton b, int slot) {
        ItemStack stack = shown(slot);
        int x = b.m_252754_(), y = b.m_252907_();
        // The slot number is centred by its text width and coloured teal when this slot is the
        // active one.
        Ui.text(g, f_96547_, Component.m_237113_(String.valueOf(slot + 1)),
                x + (COIN_W - f_96547_.m_92895_(String.valueOf(slot + 1))) / 2, y + 2, slot == f_97732_.active.m_6501_() ?
                0xFF5AE2DF : 0xFF9FB3BC);
        if (!stack.m_41619_()) {
            // An empty coin stack with a non-empty kind is drawn ghosted, which marks a slot that
            // is picked but out of coins.
            if (f_97732_.coins[slot].m_41619_()) Ui.ghost(g, stack, x + 1, y + 8);
            else g.m_280480_(stack, x + 1, y + 8);
        }
    }

    /**
     * Must run after the buttons are built, because it reads the lists by index.
     */
    private void refresh() {
        for (int i = 0; i < calls.size(); i++) {
            calls.get(i).selected = f_97732_.kind.m_6501_() == i;
            calls.get(i).accent(0xFFC9A24B);
        }
        for (int i = 0; i < coins.size(); i++) {
            Ui.UiButton b = coins.get(i);
            // Coin buttons show only near a station and only on the loadout page; fire buttons
            // show only on the fire page.
            b.f_93624_ = f_97732_.station && !firePage;
            b.selected = f_97732_.active.m_6501_() == i;
            // Only clickable when the slot shows something or is the active one.
            b.f_93623_ = !shown(i).m_41619_() || f_97732_.active.m_6501_() == i;
        }
        tabs.get(0).selected = !firePage;
        tabs.get(1).selected = firePage;
        for (int i = 0; i < fires.size(); i++) {
            Ui.UiButton b = fires.get(i);
            b.f_93624_ = firePage;
            b.selected = f_97732_.fire.m_6501_() == i;
            b.accent(SupportHud.ACCENT[i]);
        }
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Reapplies the menu's state on every run, because its fields can change after the buttons
        // were built.
        refresh();
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        int x = f_97735_, y = f_97736_;
        Ui.panel(g, x, y, W, H);
        Ui.header(g, f_96547_, x, y, W, f_96539_, Ui.t("radio.subtitle"));

        // --- Flare calls ---
        Ui.card(g, x + 6, y + 28, W - 12, 58, 0xFFC9A24B);
        Ui.text(g, f_96547_, Ui.t("radio.flares", 16), x + 11, y + 32, 0xFF9FB3BC, W - 22);
        for (int i = 0; i < HandheldRadio.KINDS.length; i++) {
            // Each flare slot sits centred over its call button, (54 - 16) / 2 = 19 px into the
            // pitch and 22 px above the buttons.
            int sx = x + FLARE_X + i * COL + (COL - 16) / 2, sy = y + CALL_Y - 22;
            boolean chosen = f_97732_.kind.m_6501_() == i;
            Ui.slot(g, sx - 1, sy - 1, chosen ? 0xFFC9A24B : 0xFF3D5C6D);
            // Ghost the flare while its slot is empty.
            if (f_97732_.flares.m_8020_(i).m_41619_())
                Ui.ghost(g, new ItemStack(HandheldRadio.flare(HandheldRadio.KINDS[i])), sx, sy);
        }

        // --- Lower card: current fire type, or the loadout ---
        Ui.card(g, x + 6, y + LOADOUT_CARD, W - 12, 48,
                firePage ? SupportHud.accent(f_97732_.fireType()) : 0xFF5AE2DF);
        if (firePage) {
            CannonUpgrades.FireType type = f_97732_.fireType();
            // The text sits 3 px below the 18 px fire buttons, at y + 127.
            Ui.text(g, f_96547_, Ui.t("radio.fire.now", SupportHudClient.name(type)),
                    x + 11, y + FIRE_Y + 18 + 3, SupportHud.accent(type), W - 22);
        } else if (!f_97732_.station) {
            Ui.wrap(g, f_96547_, Ui.t("radio.no_station"), x + 11, y + COIN_Y + 2,
                    W - 22, 0xFFFFA36C, 3);
        }

        // --- Plant hint and player inventory ---
        Component use = Minecraft.m_91087_().f_91066_.f_92095_.m_90863_();
        Ui.keyHint(g, f_96547_, use, Ui.t("radio.plant_hint"), x + 8, y + HINT_Y, W - 16);
        Ui.text(g, f_96547_, f_169604_, x + (W - 162) / 2, y + H - 84 - 12, 0xFF9FB3BC, W - 16);
        Ui.inventory(g, x + (W - 162) / 2 - 1, y + H - 84 - 1);

        // Shade the locked hotbar slot.
        if (f_97732_.locked >= 0) {
            // The inventory grid starts at y + H - 84 = y + 170, and its last row 58 px lower is
            // the hotbar. Each 18 px step is one slot.
            int lx = x + (W - 162) / 2 + f_97732_.locked * 18, ly = y + H - 84 + 58;
            // The alpha of 0x55 keeps the shade translucent, so the item under it stays visible.
            g.m_280509_(lx, ly, lx + 16, ly + 16, 0x55C9A24B);
        }
    }

    /**
     * Left empty; every text on the panel is drawn by the background method above.
     */
    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
    }

    /** The readable breakdown for a gun, shown before you commit to it. */
    private List<FormattedCharSequence> fireTip(CannonUpgrades.FireType type) {
        ArrayList<FormattedCharSequence> lines = new ArrayList<>();
        Object[] args = CannonUpgrades.factArgs(CannonUpgrades.facts(
                CannonUpgrades.Config.of(f_97732_.up, type)));
        // The accent is masked to its low 24 bits, dropping alpha, before it is used as the name's
        // RGB colour.
        lines.addAll(f_96547_.m_92923_(SupportHudClient.name(type).m_6881_().m_130938_(
                s -> s.m_178520_(SupportHud.accent(type) & 0xFFFFFF)), 200));
        for (String part : List.of("effect", "damage"))
            lines.addAll(f_96547_.m_92923_(Ui.t("cannon.type." + type.id + "." + part, args), 200));
        lines.addAll(f_96547_.m_92923_(Ui.t(f_97732_.fire.m_6501_() == type.ordinal() ?
                "radio.fire.chosen" : "radio.fire.pick").m_6881_().m_130940_(
                ChatFormatting.AQUA), 200));
        return lines;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        super.m_88315_(g, mx, my, partial);
        m_280072_(g, mx, my);

        // A hovered slot wins over every button tooltip and returns even when no tip is drawn.
        // Only an empty flare slot gets a tip.
        if (f_97734_ != null) {
            if (f_97734_.f_40218_ == f_97732_.flares && !f_97734_.m_6657_())
                g.m_280245_(f_96547_, f_96547_.m_92923_(Ui.t("radio.slot_tip",
                        HandheldRadio.flare(HandheldRadio.KINDS[f_97734_.m_150661_()]).m_41466_()), 190), mx, my);
            return;
        }
        // Same box as the key hint: x + 8, y + 142, 216 wide and 13 tall.
        if (Ui.inside(mx, my, f_97735_ + FLARE_X, f_97736_ + HINT_Y, W - 16, 13)) {
            g.m_280245_(f_96547_, f_96547_.m_92923_(Ui.t("radio.plant_tip", 48), 190), mx, my);
            return;
        }
        for (int i = 0; i < calls.size(); i++)
            if (calls.get(i).m_274382_()) {
                g.m_280245_(f_96547_, f_96547_.m_92923_(Ui.t("radio.call_tip",
                        HandheldRadio.flare(HandheldRadio.KINDS[i]).m_41466_()), 190), mx, my);
                return;
            }
        for (int i = 0; i < tabs.size(); i++)
            if (tabs.get(i).m_274382_()) {
                g.m_280245_(f_96547_, f_96547_.m_92923_(Ui.t(i == 0 ? "radio.tab.loadout_tip" :
                        "radio.tab.fire_tip"), 190), mx, my);
                return;
            }
        for (int i = 0; i < fires.size(); i++)
            if (fires.get(i).f_93624_ && fires.get(i).m_274382_()) {
                g.m_280245_(f_96547_, fireTip(CannonUpgrades.FireType.values()[i]), mx, my);
                return;
            }
        for (int i = 0; i < coins.size(); i++)
            if (coins.get(i).f_93624_ && coins.get(i).m_274382_()) {
                ArrayList<FormattedCharSequence> lines = new ArrayList<>();
                ItemStack stack = shown(i);
                // The title shows the slot number and the real coin count, so a ghosted slot reads
                // as 0.
                lines.addAll(f_96547_.m_92923_(Ui.t("radio.coin_title", i + 1, f_97732_.coins[i].m_41613_()), 190));
                if (!stack.m_41619_())
                    for (Component line : m_280152_(f_96541_, stack)) lines.addAll(f_96547_.m_92923_(line, 190));
                lines.addAll(f_96547_.m_92923_(Ui.t(i == f_97732_.active.m_6501_() ?
                        "radio.coin_active" : "radio.coin_pick").m_6881_().m_130940_(
                        ChatFormatting.AQUA), 190));
                g.m_280245_(f_96547_, lines, mx, my);
                return;
            }
    }
}
