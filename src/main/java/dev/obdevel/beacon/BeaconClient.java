package dev.obdevel.beacon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The campaign's client side: the campaign state the server last sent, the size of the base zone
 * for the placement preview, the panels the server opens by name, and the full-screen panels of
 * the campaign ({@link PanelScreen}, and the {@link ControlScreen} they fall back to).
 */
final class BeaconClient {

    /** The campaign state of the last sync (see {@link BeaconNetwork#state}); empty until one. */
    private static CompoundTag state = new CompoundTag();

    private BeaconClient() {}

    /** Keeps the campaign state the server sent; the open panels read it every frame. */
    static void sync(CompoundTag campaign) {
        // The whole state is replaced. Keys a sync leaves out read as 0, false or empty.
        state = campaign;
    }

    /** The campaign state of the last sync. */
    static CompoundTag state() {
        return state;
    }

    /**
     * The base zone around the beacon as {radius, depth below, height above}, in blocks: the
     * synced sizes, or the campaign's own until the first sync brings them.
     */
    static int[] zoneSize() {
        // Only "radius" is tested; "below" and "above" are taken to come with it.
        if (!state.m_128441_("radius")) {
            return new int[] {CampaignData.RADIUS, CampaignData.BELOW, CampaignData.ABOVE};
        }
        return new int[] {state.m_128451_("radius"), state.m_128451_("below"), state.m_128451_("above")};
    }

    /**
     * Opens the panel the server named: "menu" the beacon's control panel, "guide" the how-to,
     * "afteraction" the raid reports over the screen now open. An unknown name opens nothing.
     * {@code arg} is not read by any of them.
     */
    static void open(String screen, String arg) {
        Minecraft mc = Minecraft.m_91087_();
        Screen next = switch (screen) {
            case "menu" -> new ControlScreen();
            case "guide" -> new GuideScreen();
            // The screen now open is the parent, so closing the reports returns to it. Over no
            // screen it is null.
            case "afteraction" -> new AfterActionScreen(mc.f_91080_, state);
            default -> null;
        };
        // An unknown name leaves the current screen as it is.
        if (next != null) mc.m_91152_(next);
    }

    /**
     * A full-screen campaign panel: a framed panel of {@code pw} by {@code ph} at {@code left},
     * {@code top} with the title and {@link #subtitle} in its header, a close button, and a footer
     * line. Subclasses lay out their widgets with {@link #button}.
     */
    abstract static class PanelScreen extends Screen {
        /** Panel width. */
        protected int pw;
        /** Panel height. */
        protected int ph;
        /** Panel left edge. */
        protected int left;
        /** Panel top edge. */
        protected int top;

        PanelScreen(Component title) {
            super(title);
        }

        /** Lays the panel out: at most 640 by 360, 8 px in from the window's edges, centred. */
        @Override
        protected void m_7856_() {
            super.m_7856_();
            // In a 400 by 300 window the panel is 384 by 284 at 8, 8. In a 1000 by 700 window it
            // is 640 by 360 at 180, 170.
            pw = Math.min(640, f_96543_ - 16);
            ph = Math.min(360, f_96544_ - 16);
            left = (f_96543_ - pw) / 2;
            top = (f_96544_ - ph) / 2;
        }

        /** The line under the title; none by default. */
        Component subtitle() {
            return null;
        }

        /** Draws the dimmed background, the panel and its header. */
        void panel(GuiGraphics g) {
            m_280273_(g);
            Ui.panel(g, left, top, pw, ph);
            Ui.header(g, f_96547_, left, top, pw, f_96539_, subtitle());
        }

        /**
         * The footer's hint line at {@code y}, at the bottom left of the panel, beside the 80 px
         * button the panels keep at the bottom right.
         */
        void footerLine(GuiGraphics g, int y) {
            // The text width keeps 14 px margins on both sides and leaves 88 px for the 80 px
            // button and an 8 px gap.
            Ui.text(g, f_96547_, Ui.t("panel.footer"), left + 14, y, Ui.MUTED, pw - 28 - 88);
        }

        /** Adds the "X" at the panel's top right, which closes the screen. */
        void closeButton() {
            // 28 from the right edge is the 22 px button plus 6 px of margin.
            m_142416_(new Ui.UiButton(left + pw - 28, top + 4, 22, 18, Component.m_237113_("X"),
                    Ui.Look.NORMAL, b -> m_7379_()));
        }

        /** Adds a button {@code w} by {@code h} at x, y and returns it. */
        Ui.UiButton button(Component label, int x, int y, int w, int h, Ui.Look look, Button.OnPress press) {
            return m_142416_(new Ui.UiButton(x, y, w, h, label, look, press));
        }

        /** Adds a button {@code w} wide and 20 high at x, y and returns it. */
        Ui.UiButton button(Component label, int x, int y, int w, Ui.Look look, Button.OnPress press) {
            return button(label, x, y, w, 20, look, press);
        }
    }

    /**
     * The beacon's control panel, where the other panels return to: the campaign as last synced
     * (phase, raid level and waves, beacon health, raid type and modifiers, counters), a switch
     * for each modifier and special raid of the next raid, the collect button for the reward box,
     * and the way to the after-action reports. The server answers each press in chat.
     */
    static final class ControlScreen extends PanelScreen {

        /** The switches by what they toggle: a modifier id or "special:&lt;type&gt;"; lit when chosen. */
        private final java.util.Map<String, Ui.UiButton> choices = new java.util.LinkedHashMap<>();

        ControlScreen() {
            super(Ui.t("control.title"));
        }

        @Override
        Component subtitle() {
            return Ui.t(state.m_128471_("installed") ? "control.subtitle" : "control.no_beacon");
        }

        @Override
        protected void m_7856_() {
            super.m_7856_();
            closeButton();
            // The reports open over this panel, so closing them comes back here.
            button(Ui.t("control.reports"), left + pw - 134, top + ph - 28, 120, Ui.Look.PRIMARY,
                    b -> f_96541_.m_91152_(new AfterActionScreen(this, state)));
            // 258 from the right is the reports button's 134 plus this 120 px button and a 4 px
            // gap.
            button(Ui.t("control.collect"), left + pw - 258, top + ph - 28, 120, Ui.Look.NORMAL,
                    b -> BeaconNetwork.CHANNEL.sendToServer(new BeaconNetwork.PanelAction("collect")));
            // The modifiers in one row and the special raids in the row under it.
            choices.clear();
            // Six columns with five 4 px gaps. At a panel width of 640, each is (612 - 20) / 6 =
            // 98 px.
            int w = (pw - 28 - 5 * 4) / 6;
            for (int i = 0; i < RaidModifiers.MODS.size(); i++) {
                choice(RaidModifiers.MODS.get(i).id(), Ui.t("raidmod." + RaidModifiers.MODS.get(i).id()),
                        left + 14 + i * (w + 4), top + ph - 80, w);
            }
            for (int i = 0; i < RaidTypes.SPECIAL.size(); i++) {
                String type = RaidTypes.SPECIAL.get(i);
                choice("special:" + type, Ui.t("raid.special." + type), left + 14 + i * (w + 4), top + ph - 56, w);
            }
        }

        /** Adds the switch for {@code id}, which asks the server to toggle it. */
        private void choice(String id, Component label, int x, int y, int w) {
            choices.put(id, button(label, x, y, w, Ui.Look.TOGGLE,
                    b -> BeaconNetwork.CHANNEL.sendToServer(new BeaconNetwork.PanelAction(id))));
        }

        @Override
        public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
            panel(g);
            int x = left + 14, y = top + 34, w = pw - 28;
            // Without a beacon, only the planting hint is drawn, and the buttons are still
            // rendered.
            if (!state.m_128471_("installed")) {
                Ui.wrap(g, f_96547_, Ui.t("control.plant"), x, y, w, Ui.MUTED, 4);
                super.m_88315_(g, mx, my, partial);
                return;
            }
            boolean raid = state.m_128461_("phase").equals("raid");
            int tier = state.m_128451_("tier");
            if (raid) {
                Ui.text(g, f_96547_, Ui.t("control.raid", state.m_128451_("wave"), state.m_128451_("waves"), tier),
                        x, y, Ui.RED, w);
            } else {
                // Ticks until the raid, shown as minutes and seconds.
                long seconds = Math.max(0, state.m_128454_("untilRaid")) / 20;
                Ui.text(g, f_96547_, Ui.t("control.preparation", seconds / 60,
                        String.format("%02d", seconds % 60), tier, state.m_128451_("waves")), x, y, Ui.TEAL, w);
            }
            y += 14;

            // The maximum is at least 1, so the bar's division never divides by zero.
            int max = Math.max(1, state.m_128451_("maxHealth")), health = state.m_128451_("health");
            Ui.text(g, f_96547_, Ui.t("control.health", health, max), x, y, Ui.TEXT, w);
            y += 11;
            // Red once the beacon is at a quarter of its health or less, as in the reports.
            Ui.bar(g, x, y, w, 5, (float) health / max, health * 4 <= max ? Ui.RED : Ui.TEAL);
            y += 11;

            // During a raid its own type; between raids the type the next one will have.
            String type = state.m_128461_(raid ? "raidType" : "nextRaidType");
            // Types that are not special, unknown ones included, are shown as normal.
            Component kind = Ui.t("raid.special." + (RaidTypes.special(type) ? type : "normal"));
            Ui.text(g, f_96547_, Ui.t(raid ? "control.type" : "control.next_type", kind), x, y, Ui.TEXT, w);
            y += 11;
            if (state.m_128471_("hard")) {
                Ui.text(g, f_96547_, Ui.t("afteraction.hard"), x, y, Ui.GOLD, w);
                y += 11;
            }
            // Type 8 is the string tag, so entries of any other type give an empty list.
            ListTag mods = state.m_128437_("mods", 8);
            MutableComponent names = Component.m_237119_();
            for (int i = 0; i < mods.size(); i++) {
                if (i > 0) names.m_130946_(", ");
                names.m_7220_(Ui.t("raidmod." + mods.get(i).m_7916_()));
            }
            // wrap returns the y after its last line; 3 px of space follows.
            y = Ui.wrap(g, f_96547_, mods.isEmpty() ? Ui.t("control.no_mods") : Ui.t("control.mods", names),
                    x, y, w, mods.isEmpty() ? Ui.MUTED : Ui.ORANGE, 3) + 3;
            Ui.rule(g, x, y, w);
            y += 5;
            Ui.text(g, f_96547_, Ui.t("control.record", state.m_128451_("victories"), state.m_128451_("score")),
                    x, y, Ui.MUTED, w);
            // A special switch is lit only when it is the next raid's type, so at most one of them
            // is lit. A modifier switch is lit when its id is in the synced list.
            String next = "special:" + state.m_128461_("nextRaidType");
            for (var c : choices.entrySet()) {
                c.getValue().on = c.getKey().equals(next) || mods.stream().anyMatch(m -> m.m_7916_().equals(c.getKey()));
            }
            // The widgets are drawn last, over the panel.
            super.m_88315_(g, mx, my, partial);
        }
    }

    /** The how-to: what the campaign is and how to play it, in one wrapped page. */
    static final class GuideScreen extends PanelScreen {

        GuideScreen() {
            super(Ui.t("guide.title"));
        }

        @Override
        protected void m_7856_() {
            super.m_7856_();
            closeButton();
        }

        @Override
        public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
            panel(g);
            int x = left + 14, w = pw - 28;
            // As many lines as fit under the header, never fewer than one.
            Ui.wrap(g, f_96547_, Ui.t("guide.body"), x, top + 34, w, Ui.TEXT, Math.max(1, (ph - 48) / Ui.LINE));
            super.m_88315_(g, mx, my, partial);
        }
    }
}
