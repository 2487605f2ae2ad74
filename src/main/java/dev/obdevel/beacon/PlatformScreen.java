package dev.obdevel.beacon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * The weapon platform's screen: a tab per kind, a search box, the list of entries, and the picked
 * entry's output with its bill, a make button and the last result line. Everything shown comes
 * from the server's state ({@link PlatformMenu#state}); clicks go back through
 * {@link BeaconNetwork#menuButton} and the search through {@link PlatformMenu.Search}.
 */
final class PlatformScreen extends AbstractContainerScreen<PlatformMenu> {
    /** The panel's size. */
    static final int W = 320, H = 240;
    /** The list column: its left edge, width and top, and the height of one row. */
    static final int LIST_X = 8, LIST_W = 140, LIST_Y = 72, ROW = 18;
    /** The picked entry's column: its left edge and width. */
    static final int SIDE_X = 160, SIDE_W = 152;

    /** The server's last state; empty until the first arrives. */
    private CompoundTag data = new CompoundTag();
    /** The search box, made again on each layout with the text it held. */
    private EditBox search;
    /** The first list row shown. */
    private int scroll;

    /** The screen of an open platform menu. */
    PlatformScreen(PlatformMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    /** Hands a server state to the open platform screen, if it is the one shown. */
    static void state(CompoundTag data) {
        // A state that arrives after the screen has closed or changed is dropped.
        if (Minecraft.m_91087_().f_91080_ instanceof PlatformScreen screen) screen.update(data);
    }

    /** A fresh state: the screen is laid out again from it. */
    void update(CompoundTag next) {
        data = next;
        // Rebuilding runs the layout again, so tabs, rows and the make button reflect the new
        // state.
        m_232761_();
    }

    /** The listed entries: {@code item}, {@code name} and {@code age} each. */
    private ListTag entries() {
        return data.m_128437_("entries", 10);
    }

    /** How many list rows fit between the search box and the result line. */
    private static int visibleRows() {
        // (240 − 72 − 30) / 18 gives 7 rows.
        return (H - LIST_Y - 30) / ROW;
    }

    /** Sends button {@code id} to the server's menu. */
    private void click(int id) {
        BeaconNetwork.menuButton(this.f_97732_.f_38840_, id);
    }

    /** The tabs, the search box (focused, keeping its text), the shown rows and the make button. */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The old widgets are cleared first so a re-layout does not stack a second set of buttons.
        m_169413_();
        for (int i = 0; i < PlatformMenu.KINDS.size(); i++) {
            int id = i;
            // Tabs step 61 pixels and are 58 wide. The fifth ends at 8 + 4 × 61 + 58 = 310, inside
            // the 320-wide panel.
            Ui.UiButton tab = m_142416_(new Ui.UiButton(f_97735_ + 8 + i * 61, f_97736_ + 30, 58, 16,
                    Ui.t("platform.tab." + PlatformMenu.KINDS.get(i)), Ui.Look.TAB, b -> click(id)));
            tab.selected = PlatformMenu.KINDS.get(i).equals(data.m_128461_("kind"));
        }
        // On the first layout the box takes the server's query. Later it keeps what was typed,
        // which may be ahead of the last state.
        String query = search == null ? data.m_128461_("query") : search.m_94155_();
        search = m_142416_(new EditBox(this.f_96547_, f_97735_ + LIST_X, f_97736_ + 52, LIST_W, 16,
                Ui.t("platform.search")));
        search.m_257771_(Ui.t("platform.search"));
        // The text goes in before the responder, so laying out again sends no search.
        search.m_94144_(query);
        // Every edit sends its own search packet.
        search.m_94151_(q -> BeaconNetwork.CHANNEL.sendToServer(new PlatformMenu.Search(q)));
        m_264313_(search);

        ListTag entries = entries();
        // With 10 entries and 7 rows, scroll is held to 0 to 3. With fewer entries than rows, the
        // upper bound goes negative and scroll stays 0.
        scroll = Math.max(0, Math.min(scroll, entries.size() - visibleRows()));
        int selected = data.m_128451_("selected");
        for (int i = scroll; i < entries.size() && i < scroll + visibleRows(); i++) {
            // The id carries the entry's index in the whole list, not its position on screen,
            // matching the server's ROW + i.
            int id = PlatformMenu.ROW + i;
            Ui.UiButton row = m_142416_(new Ui.UiButton(f_97735_ + LIST_X, f_97736_ + LIST_Y + (i - scroll) * ROW,
                    LIST_W, ROW - 2, Component.m_237113_(entries.m_128728_(i).m_128461_("name")), Ui.Look.ROW,
                    b -> click(id)));
            row.selected = i == selected;
        }
        Ui.UiButton make = m_142416_(new Ui.UiButton(f_97735_ + SIDE_X, f_97736_ + H - 50, SIDE_W, 18,
                Ui.t("platform.make"), Ui.Look.PRIMARY, b -> click(PlatformMenu.MAKE)));
        // Make is only enabled with a pick whose bill could be read. Whether the supply covers it
        // is for the server to decide.
        make.f_93623_ = selected >= 0 && data.m_128441_("costs");
    }

    /** Every key but Escape goes to the search box while it takes input, so typing never closes the screen. */
    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // 256 is GLFW's Escape key. It alone falls through to the default handling, so it still
        // closes the screen.
        if (key != 256 && (search.m_7933_(key, scan, mods) || search.m_94204_())) return true;
        return super.m_7933_(key, scan, mods);
    }

    /** The wheel scrolls the list a row a notch, when it overflows. */
    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        int size = entries().size();
        // A list that fits leaves the wheel to the default handling.
        if (size <= visibleRows()) return super.m_6050_(mx, my, delta);
        // Scrolling up raises delta and lowers scroll. Using only the sign moves one row per notch
        // however large the delta.
        scroll = Math.max(0, Math.min(size - visibleRows(), scroll - (int) Math.signum(delta)));
        // The rows are buttons, so the layout is rebuilt to show the new range.
        m_232761_();
        return true;
    }

    /**
     * The panel: the list's placeholder when it is empty; for the picked entry its output, Age
     * and bill rows (held against needed, green when covered); and the result line along the
     * bottom.
     */
    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        Ui.panel(g, f_97735_, f_97736_, W, H);
        Ui.header(g, this.f_96547_, f_97735_, f_97736_, W, this.f_96539_, null);
        if (entries().isEmpty()) {
            Ui.wrap(g, this.f_96547_, Ui.t("platform.empty"), f_97735_ + LIST_X, f_97736_ + LIST_Y, LIST_W, Ui.MUTED, 3);
        }
        int x = f_97735_ + SIDE_X, y = f_97736_ + 52;
        int selected = data.m_128451_("selected");
        if (selected < 0) {
            Ui.wrap(g, this.f_96547_, Ui.t("platform.pick"), x, y, SIDE_W, Ui.MUTED, 3);
        } else {
            // selected indexes the entries of the same state, so the two always come from one
            // server message.
            CompoundTag entry = entries().m_128728_(selected);
            ItemStack output = ItemStack.m_41712_(entry.m_128469_("item"));
            Ui.slot(g, x, y, Ui.GOLD);
            g.m_280480_(output, x + 1, y + 1);
            // The count prefix shows only for stacks of more than one, e.g. "4 x Arrow".
            Component name = Component.m_237113_(output.m_41613_() > 1 ? output.m_41613_() + " x " : "")
                    .m_7220_(output.m_41786_());
            Ui.text(g, this.f_96547_, name, x + 22, y, Ui.TEXT, SIDE_W - 22);
            if (entry.m_128451_("age") > 0)
                Ui.text(g, this.f_96547_, Ui.t("platform.age", entry.m_128451_("age")), x + 22, y + 10, Ui.MUTED, SIDE_W - 22);
            int ry = y + 24;
            // Without a "costs" list the loop draws no rows.
            for (int i = 0; i < data.m_128437_("costs", 10).size(); i++, ry += Ui.LINE) {
                CompoundTag row = data.m_128437_("costs", 10).m_128728_(i);
                int need = row.m_128451_("count"), have = row.m_128451_("have");
                Component line = Component.m_237113_(have + " / " + need + " ")
                        .m_7220_(ItemStack.m_41712_(row.m_128469_("item")).m_41786_());
                // A row turns green once the held count reaches the needed one. Colours are ARGB.
                Ui.text(g, this.f_96547_, line, x, ry, have >= need ? 0xFF9CC26A : Ui.RED, SIDE_W);
            }
        }
        if (data.m_128441_("message")) {
            // The message is component JSON written by the menu's state.
            Component line = Component.Serializer.m_130701_(data.m_128461_("message"));
            Ui.wrap(g, this.f_96547_, line, f_97735_ + 8, f_97736_ + H - 24, W - 16,
                    data.m_128471_("made") ? 0xFF9CC26A : Ui.ORANGE, 2);
        }
    }

    /** Left empty: the title is drawn with the panel, and there is no inventory label. */
    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
    }

    /** The background, then the widgets, then the tooltips. */
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        this.m_280273_(g);
        // The background goes first so the widgets and tooltips draw over it.
        super.m_88315_(g, mx, my, partial);
        this.m_280072_(g, mx, my);
    }

    /** Registers the screen on the client, from the mod bus where {@link FMLClientSetupEvent} is posted. */
    @Mod.EventBusSubscriber(modid = "eternal_defense", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Registration {
        /** The platform menu's screen. */
        @SubscribeEvent
        public static void screens(FMLClientSetupEvent e) {
            // Client setup runs off the main thread, so registration is queued onto it.
            e.enqueueWork(() -> MenuScreens.m_96206_(ObdeVel.WEAPON_PLATFORM_MENU.get(), PlatformScreen::new));
        }
    }
}
