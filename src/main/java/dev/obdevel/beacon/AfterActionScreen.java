/*
 * Shows the kept raid reports from a state tag as a browser: the constructor copies every compound
 * in the state's "reports" list, m_7856_ lays out one history button per report and, when one is
 * selected, a row of tab buttons, and m_88315_ draws that report's heat map on the left with
 * either the summary or a scrolling page of lines on the right. Button callbacks write shown, tab
 * and scroll and then call m_232761_. The mouse wheel lowers scroll, and lines() clamps it again
 * on every frame. Tooltips for map markers are gathered while the map is drawn and painted last,
 * above the widgets.
 */
package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EntityType;

/** Browser for kept raid reports: a heat map of each raid, with the details behind tabs. */
final class AfterActionScreen extends BeaconClient.PanelScreen {
    /**
     * Index 0 never reaches page(), because the render method sends tab 0 to summary(). "supplies"
     * has no case in page() and lands in its default branch.
     */
    static final String[] TABS = {"summary", "kills", "enemies", "supplies"};
    /**
     * Pixel height of one row. It sets the spacing of hot spot rows and how many lines fit on a
     * tab page.
     */
    static final int ROW = 12;

    private final Screen parent;
    private final List<CompoundTag> reports = new ArrayList<>();
    /**
     * Index into reports. It can point past the end when no reports are kept, and report() then
     * gives null.
     */
    private int shown;
    /**
     * Selecting another report resets scroll but keeps this tab, so the same page stays open
     * across raids.
     */
    private int tab;
    private int scroll;
    /** Map layout: box is set in init from the panel size, the rest while drawing the map. */
    private int box, mapLeft, mapTop, cellPx, cells;

    private final List<Ui.UiButton> history = new ArrayList<>();
    private final List<Ui.UiButton> tabs = new ArrayList<>();

    /**
     * The list is requested with element type 10, which is compound in NBT, and each element is
     * cast to match. Stored order becomes the order of the history buttons.
     */
    AfterActionScreen(Screen parent, CompoundTag state) {
        super(Ui.t("afteraction.title"));
        this.parent = parent;
        for (Tag t : state.m_128437_("reports", 10)) reports.add((CompoundTag)t);
    }

    /**
     * Null when there are no reports. Every caller checks for it before reading fields.
     */
    private CompoundTag report() { return shown < reports.size() ? reports.get(shown) : null; }

    @Override Component subtitle() {
        CompoundTag r = report();
        if (r == null) return Ui.t("afteraction.none_sub");
        return Ui.t("afteraction.subtitle", r.m_128451_("raid"), r.m_128454_("day"),
            Ui.t("afteraction.outcome." + r.m_128461_("outcome")));
    }

    @Override protected void m_7856_() {
        super.m_7856_();
        // The panel is capped at 640 by 360 and keeps an 8px margin on small screens, then is
        // centred. For example, an 800 by 480 screen gives pw 640, ph 360, left 80 and top 60.
        pw = Math.min(640, f_96543_ - 16); ph = Math.min(360, f_96544_ - 16);
        left = (f_96543_ - pw) / 2; top = (f_96544_ - ph) / 2;
        // The button lists are emptied so each layout pass starts from nothing instead of adding
        // to the last one.
        m_169413_(); history.clear(); tabs.clear();
        Ui.Look tabLook = Ui.Look.TAB;
        closeButton();

        // The kept raids. Colour carries won or lost before you read the date.
        int x = left + 14;
        for (int i = 0; i < reports.size(); i++) {
            int index = i; CompoundTag r = reports.get(i);
            // index is a per-iteration copy so each lambda selects its own report. The button is
            // 58 wide and the next one starts 60 further on, which leaves a 2px gap.
            Ui.UiButton b = button(Ui.t("afteraction.raid", r.m_128451_("raid")), x, top + 31, 58, 16, tabLook, v -> { shown = index; scroll = 0; m_232761_(); });
            b.selected = i == shown;
            boolean won = r.m_128471_("won");
            // Paints a 2px strip along the bottom edge, inset 2px at each end. Its colour comes
            // from the won flag captured at layout time.
            b.painter((g, self, hover) -> g.m_280509_(self.m_252754_() + 2, self.m_252907_() + self.m_93694_() - 3,
                self.m_252754_() + self.m_5711_() - 2, self.m_252907_() + self.m_93694_() - 1,
                won ? Ui.TEAL : Ui.RED));
            b.m_257544_(Tooltip.m_257550_(Ui.t(won ? "afteraction.history_won" : "afteraction.history_lost", r.m_128451_("raid"), r.m_128454_("day"))));
            history.add(b); x += 60;
        }

        // Responsive split: the map gets up to 45% of the width, clamped so a small panel keeps a usable square.
        box = Math.max(80, Math.min((ph - 54) - 44, (pw - 28) * 45 / 100));
        // The right column starts 12px after the map. With left 80 and box 262, rx is 368, rw is
        // 338 and each tab share tw is 84.
        int rx = left + 14 + box + 12, rw = (left + pw - 14) - rx, tw = rw / TABS.length;
        // Without a report there is nothing to page, so no tabs are made.
        if (report() != null) for (int i = 0; i < TABS.length; i++) {
            int page = i;
            // Tabs are tw-2 wide to leave gaps, but the last one takes what remains so the row
            // ends flush. In the example above that is 338-252 = 86.
            Ui.UiButton b = button(Ui.t("afteraction.tab." + TABS[i]), rx + i * tw, top + 54,
                i == TABS.length - 1 ? rw - i * tw : tw - 2, 16, tabLook, v -> { tab = page; scroll = 0; m_232761_(); });
            b.selected = i == tab;
            tabs.add(b);
        }
        button(Ui.t("back"), left + pw - 94, top + ph - 28, 80, Ui.Look.PRIMARY,
            b -> m_7379_());
    }

    /**
     * Goes back to the opening screen only if it is a PanelScreen. Otherwise a new ControlScreen
     * is opened.
     */
    @Override public void m_7379_() { Minecraft.m_91087_().m_91152_(parent instanceof BeaconClient.PanelScreen ? parent : new BeaconClient.ControlScreen()); }

    /**
     * Wheel amount is subtracted, so scrolling up lowers the offset. The cast drops fractions, so
     * 0.5 moves nothing. Only the lower bound is kept here; lines() applies the upper one.
     */
    @Override public boolean m_6050_(double x, double y, double amount) { scroll = Math.max(0, scroll - (int)amount); return true; }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        panel(g);
        CompoundTag r = report();
        List<Component> tip = null;
        // Repeats the geometry from m_7856_. Both places must stay in step, or the map and the
        // tabs drift apart.
        int mapBoxX = left + 14, mapBoxY = top + 54;
        int rx = left + 14 + box + 12, rw = (left + pw - 14) - rx;
        if (r == null) {
            Ui.inset(g, mapBoxX, mapBoxY, box, box);
            Ui.wrap(g, f_96547_, Ui.t("afteraction.none"), rx, mapBoxY + 4, rw, Ui.MUTED, 8);
        } else {
            // The map is drawn first because it returns the tooltip for whatever marker is under
            // the mouse.
            tip = map(g, r, mapBoxX, mapBoxY, mx, my);
            Ui.wrap(g, f_96547_, Ui.t("afteraction.legend"), mapBoxX, mapBoxY + box + 4, box, Ui.MUTED, 2);
            // Content starts below the tabs and stops above the footer line.
            int y = top + 74, bottom = top + ph - 32;
            if (tab == 0) summary(g, r, rx, y, rw, bottom);
            else lines(g, page(r), rx, y, rw, bottom);
        }
        if (r != null) Ui.right(g, f_96547_, Ui.t("afteraction.kept", reports.size(), AfterAction.KEEP), left + pw - 14, top + 35, Ui.MUTED);
        // Widgets are drawn after the panel content, and the tooltip after both, so it sits on
        // top.
        super.m_88315_(g, mx, my, partial);
        footerLine(g, top + ph - 22);
        if (tip != null) {
            ArrayList<FormattedCharSequence> rows = new ArrayList<>();
            // Each tooltip component is split into lines at most 220px wide.
            for (Component c : tip) rows.addAll(f_96547_.m_92923_(c, 220));
            g.m_280245_(f_96547_, rows, mx, my);
        }
    }

    /** Draws the heat map with its hot spots and ways in, and returns the tooltip for whatever is under the mouse. */
    private List<Component> map(GuiGraphics g, CompoundTag r, int bx, int by, int mx, int my) {
        // The grid is square with the beacon in its centre cell. Radius 10 gives 21 cells.
        int radius = r.m_128451_("radius"); cells = radius * 2 + 1;
        // Both arrays are row-major, one byte per cell: index c is column c % cells and row c /
        // cells.
        byte[] map = r.m_128463_("map"), heat = r.m_128463_("heat");
        // With box 262, inner is 234 and cellPx is 234/21 = 11, so the grid is 231px and centred
        // 15px in. The floor of 1 keeps a very large radius drawable.
        int inner = box - 28; cellPx = Math.max(1, inner / cells);
        int size = cellPx * cells; mapLeft = bx + (box - size) / 2; mapTop = by + (box - size) / 2;
        Ui.inset(g, bx, by, box, box);
        // Stops at the shorter of grid and array, so a short array leaves the remaining cells
        // undrawn rather than failing.
        for (int c = 0; c < cells * cells && c < map.length; c++) {
            // The mask turns the signed byte into 0 to 255.
            int packed = map[c] & 0xFF, x = mapLeft + (c % cells) * cellPx, y = mapTop + (c / cells) * cellPx;
            g.m_280509_(x, y, x + cellPx, y + cellPx, AfterAction.mapColor(packed, Ui.DEEP));
        }
        for (int c = 0; c < cells * cells && c < heat.length; c++) {
            int h = heat[c] & 0xFF; if (h == 0) continue;
            int x = mapLeft + (c % cells) * cellPx, y = mapTop + (c / cells) * cellPx;
            // Heat sets only the alpha byte over a fixed RGB. h 255 gives 60+170 = 230, h 1 gives
            // 60+0 = 60, and the cap keeps it at or below 230.
            g.m_280509_(x, y, x + cellPx, y + cellPx, Math.min(230, 60 + h * 170 / 255) << 24 | 0xE8322A);
        }
        // The beacon sits in cell (radius, radius). The dot is at least 3px, and the first
        // rectangle is 1px larger on each side as an outline.
        int bcx = mapLeft + radius * cellPx, bcy = mapTop + radius * cellPx, dot = Math.max(3, cellPx);
        g.m_280509_(bcx + cellPx / 2 - dot / 2 - 1, bcy + cellPx / 2 - dot / 2 - 1, bcx + cellPx / 2 + dot / 2 + 2, bcy + cellPx / 2 + dot / 2 + 2, Ui.DEEP);
        g.m_280509_(bcx + cellPx / 2 - dot / 2, bcy + cellPx / 2 - dot / 2, bcx + cellPx / 2 + dot / 2 + 1, bcy + cellPx / 2 + dot / 2 + 1, Ui.TEAL);
        Ui.text(g, f_96547_, Ui.t("afteraction.north"), bx + box / 2 - f_96547_.m_92852_(Ui.t("afteraction.north")) / 2, by + 3, Ui.MUTED);

        List<Component> tip = null;
        ListTag hot = r.m_128437_("hot", 10);
        // Hot spots are numbered from 1 in list order. If badges overlap, the last one hovered
        // sets the tooltip.
        for (int i = 0; i < hot.size(); i++) {
            CompoundTag spot = hot.m_128728_(i);
            int c = spot.m_128451_("cell");
            int x = mapLeft + (c % cells) * cellPx + cellPx / 2, y = mapTop + (c / cells) * cellPx + cellPx / 2;
            Component label = Component.m_237113_(Integer.toString(i + 1));
            int w = f_96547_.m_92852_(label) + 4;
            g.m_280509_(x - w / 2 - 1, y - 6, x + w / 2 + 1, y + 5, 0xFF05090D);
            g.m_280509_(x - w / 2, y - 5, x + w / 2, y + 4, Ui.RED);
            g.m_280614_(f_96547_, label, x - w / 2 + 2, y - 4, Ui.TEXT, false);
            if (Ui.inside(mx, my, x - w / 2, y - 5, w, 9)) tip = List.of(hotLine(spot, i));
        }

        // Per-wedge counts indexed by wedge. reached and stuck are read only after length checks,
        // so they may be shorter than spawned.
        int[] spawned = r.m_128465_("spawned"), reached = r.m_128465_("reached"), stuck = r.m_128465_("stuck");
        HashSet<Integer> avoid = new HashSet<>();
        // Entries are string tags parsed as wedge numbers. A non-numeric entry throws
        // NumberFormatException.
        for (Tag t : r.m_128437_("avoid", 8)) avoid.add(Integer.parseInt(t.m_7916_()));
        // Markers sit on a square 7px inside the map box, centred on it.
        double cx = bx + box / 2.0, cy = by + box / 2.0, reach = box / 2.0 - 7;
        for (int w = 0; w < spawned.length; w++) {
            // Wedges with no spawns are hidden unless they are on the avoid list.
            if (spawned[w] == 0 && !avoid.contains(w)) continue;
            // The angle is the middle of the wedge. Screen y grows downward, so angles run
            // clockwise from the right-hand side.
            double a = (w + 0.5) * (Math.PI * 2 / RaidSpawns.WEDGES), cos = Math.cos(a), sin = Math.sin(a);
            // Dividing by the larger of |cos| and |sin| pushes the point from a circle out to the
            // square's edge. At 0° the stretch is reach, which lands on the right edge's midpoint.
            // At 45° it is about 1.414 times reach, which lands on a corner.
            double stretch = reach / Math.max(Math.abs(cos), Math.abs(sin));
            int x = (int)Math.round(cx + cos * stretch), y = (int)Math.round(cy + sin * stretch);
            Component label = Component.m_237113_(Integer.toString(spawned[w]));
            int lw = Math.max(9, f_96547_.m_92852_(label) + 3);
            boolean bad = w < stuck.length && stuck[w] > 0;
            // Avoided beats stuck, and stuck beats the plain accent.
            int accent = avoid.contains(w) ? Ui.RED : (bad ? Ui.ORANGE : Ui.GOLD);
            g.m_280509_(x - lw / 2 - 1, y - 6, x + lw / 2 + 1, y + 5, accent);
            g.m_280509_(x - lw / 2, y - 5, x + lw / 2, y + 4, Ui.DEEP);
            g.m_280614_(f_96547_, label, x - f_96547_.m_92852_(label) / 2, y - 4, Ui.TEXT, false);
            // A 1px line through the middle marks an avoided wedge.
            if (avoid.contains(w)) g.m_280509_(x - lw / 2, y, x + lw / 2, y + 1, Ui.RED);
            if (Ui.inside(mx, my, x - lw / 2, y - 5, lw, 9)) {
                Component side = Ui.t("afteraction.side." + AfterAction.wedgeSide(w));
                // Mutable copy so the avoid line can be appended. This overrides any hot spot
                // tooltip found earlier.
                tip = new ArrayList<>(List.of(Ui.t("afteraction.way", side, spawned[w], w < reached.length ? reached[w] : 0, w < stuck.length ? stuck[w] : 0)));
                if (avoid.contains(w)) tip.add(Ui.t("afteraction.way_avoid").m_6881_().m_130940_(ChatFormatting.GOLD));
            }
        }
        return tip;
    }

    private Component hotLine(CompoundTag spot, int i) {
        // An empty block id is shown as the wall label. Otherwise the id is used as a translation
        // key.
        Component block = spot.m_128461_("block").isEmpty() ? Ui.t("afteraction.wall") : Component.m_237115_(spot.m_128461_("block"));
        return Ui.t("afteraction.hot", i + 1, Ui.t("afteraction.side." + spot.m_128461_("side")), block, spot.m_128451_("blows"), spot.m_128451_("breaks"));
    }

    /** Outcome, beacon health, the wrapped advice card, the hot spots and the ways in. */
    private void summary(GuiGraphics g, CompoundTag r, int x, int y, int w, int bottom) {
        boolean won = r.m_128471_("won"); String outcome = r.m_128461_("outcome");
        Ui.text(g, f_96547_, won ? Ui.t("afteraction.won") : Ui.t("afteraction.lost." + outcome), x, y, won ? Ui.TEAL : Ui.RED, w); y += 12;
        // 20 ticks per second. For example, 2530 ticks is 126 seconds, shown as 2 min 6 s.
        long seconds = r.m_128454_("ticks") / 20;
        Component kind = Ui.t("afteraction.waves", r.m_128451_("wave"), r.m_128451_("waves"), seconds / 60, seconds % 60, r.m_128451_("tier"));
        if (r.m_128471_("hard")) kind = kind.m_6881_().m_130946_(" | ").m_7220_(Ui.t("afteraction.hard"));
        if (RaidTypes.special(r.m_128461_("type"))) kind = kind.m_6881_().m_130946_(" | ").m_7220_(Ui.t("raid.special." + r.m_128461_("type")));
        Ui.text(g, f_96547_, kind, x, y, Ui.MUTED, w); y += 12;

        // healthMax is floored at 1 so the ratios below never divide by zero.
        int max = Math.max(1, r.m_128451_("healthMax")), end = r.m_128451_("healthEnd"), start = r.m_128451_("healthStart");
        Ui.text(g, f_96547_, Ui.t("afteraction.beacon", start, end, max), x, y, Ui.TEXT, w); y += 11;
        // Red once end is at most a quarter of max. With max 100, end 25 is red and end 26 is
        // teal.
        Ui.bar(g, x, y, w, 5, (float)end / max, end * 4 <= max ? Ui.RED : Ui.TEAL);
        // The gold tick marks starting health and is clamped to the bar's right edge if start
        // exceeds max.
        int at = x + Math.round(w * Math.min(1F, (float)start / max));
        g.m_280509_(at - 1, y - 1, at, y + 6, Ui.GOLD); y += 9;

        ArrayList<Object> args = new ArrayList<>();
        // Arguments prefixed with "t:" become translatable components of the rest of the string.
        // Others pass through as plain strings.
        for (Tag t : r.m_128437_("adviceArgs", 8)) { String a = t.m_7916_(); args.add(a.startsWith("t:") ? Component.m_237115_(a.substring(2)) : a); }
        MutableComponent advice = Component.m_237110_("gui.eternal_defense.afteraction.advice." + r.m_128461_("advice"), args.toArray());
        // Card height counts at most 4 lines, the same limit the wrap call below draws.
        int lines = Math.min(4, Ui.lines(f_96547_, advice, w - 14));
        int h = 18 + lines * Ui.LINE;
        Ui.card(g, x, y, w, h, Ui.GOLD);
        Ui.text(g, f_96547_, Ui.t("afteraction.advice"), x + 9, y + 4, Ui.GOLD, w - 14);
        Ui.wrap(g, f_96547_, advice, x + 9, y + 15, w - 14, Ui.TEXT, 4);
        y += h + 5;

        ListTag hot = r.m_128437_("hot", 10);
        // Hot spot rows are drawn only while a whole ROW still fits above bottom. Extra spots are
        // dropped.
        if (hot.isEmpty() && y + ROW <= bottom) { Ui.text(g, f_96547_, Ui.t("afteraction.no_hits"), x, y, Ui.MUTED, w); y += ROW; }
        for (int i = 0; i < hot.size() && y + ROW <= bottom; i++, y += ROW) Ui.text(g, f_96547_, hotLine(hot.m_128728_(i), i), x, y, Ui.TEXT, w);
        y += 2;
        for (Component line : ways(r)) {
            if (y + ROW > bottom) break;
            // Each way line may wrap into whatever rows remain, but is given at least one.
            y = Ui.wrap(g, f_96547_, line, x, y, w, Ui.MUTED, Math.max(1, (bottom - y) / Ui.LINE));
        }
    }

    /** Names the way in: which sides it came from and where it could not make it. */
    private List<Component> ways(CompoundTag r) {
        // Wedges on the same side are summed. Insertion order keeps the first-seen side order, and
        // the stable sort uses that to break ties.
        int[] spawned = r.m_128465_("spawned"), stuck = r.m_128465_("stuck");
        ArrayList<Component> out = new ArrayList<>();
        LinkedHashMap<String, Integer> bySide = new LinkedHashMap<>(), stuckBy = new LinkedHashMap<>();
        int stuckAll = 0;
        for (int w = 0; w < spawned.length; w++) {
            String side = AfterAction.wedgeSide(w);
            bySide.merge(side, spawned[w], Integer::sum);
            if (w < stuck.length && stuck[w] > 0) { stuckBy.merge(side, stuck[w], Integer::sum); stuckAll += stuck[w]; }
        }
        List<Component> most = bySide.entrySet().stream().filter(e -> e.getValue() > 0)
            .sorted((a, b) -> b.getValue() - a.getValue()).limit(2).map(e -> Ui.t("afteraction.side." + e.getKey())).toList();
        // Names the one or two sides with the most spawns. With no spawns at all, no "from" line
        // is added.
        if (most.size() == 2) out.add(Ui.t("afteraction.ways.from2", most.get(0), most.get(1)));
        else if (most.size() == 1) out.add(Ui.t("afteraction.ways.from", most.get(0)));
        if (stuckAll == 0) out.add(Ui.t("afteraction.ways.clear"));
        else out.add(Ui.t("afteraction.ways.stuck", stuckAll, join(stuckBy.keySet())));
        LinkedHashSet<String> avoid = new LinkedHashSet<>();
        // Avoided wedges are reduced to their sides, and the set drops duplicates.
        for (Tag t : r.m_128437_("avoid", 8)) avoid.add(AfterAction.wedgeSide(Integer.parseInt(t.m_7916_())));
        if (!avoid.isEmpty()) out.add(Ui.t("afteraction.ways.avoid", join(avoid)));
        if (r.m_128451_("gates") > 0 || r.m_128451_("chutes") > 0)
            out.add(Ui.t("afteraction.ways.gates", r.m_128451_("gates"), r.m_128451_("chutes")));
        return out;
    }

    /**
     * Joins side names as "a, b and c". i is raised before it is compared, so the separator before
     * the last name is the "and" label. Two sides give "a and b", and one side gives no separator.
     */
    private static Component join(Collection<String> sides) {
        MutableComponent out = Component.m_237119_();
        int i = 0;
        for (String s : sides) {
            if (i++ > 0) out.m_7220_(i == sides.size() ? Ui.t("afteraction.and") : Component.m_237113_(", "));
            out.m_7220_(Ui.t("afteraction.side." + s));
        }
        return out;
    }

    /** The detail tabs besides the summary. Kept as lines so the scroll can treat them alike. */
    private List<Line> page(CompoundTag r) {
        ArrayList<Line> out = new ArrayList<>();
        switch (TABS[tab]) {
            default -> {
                out.add(Line.head(Ui.t("afteraction.spent_title")));
                // Each rows() call scales its bars against its own list only.
                rows(out, r.m_128437_("rounds", 10), id -> Ui.t("afteraction.rounds", id), Ui.TEXT);
                rows(out, r.m_128437_("turretShots", 10), id -> Ui.t("afteraction.turret_shots", Ui.t("afteraction.turret." + id)), Ui.TEXT);
                ListTag sup = r.m_128437_("support", 10);
                if (sup.isEmpty()) out.add(Line.of(Ui.t("afteraction.no_support"), Ui.MUTED)); else rows(out, sup, id -> Ui.t("afteraction.support", Ui.t("cannon.type." + id)), Ui.GOLD);

                out.add(Line.head(Ui.t("afteraction.damage_title")));
                int broken = r.m_128451_("broken");
                // Zero broken gets the muted "nothing broken" line. Otherwise the wording depends
                // on whether the raid was won.
                out.add(Line.of(broken == 0 ? Ui.t("afteraction.nothing_broken") : Ui.t(r.m_128471_("won") ? "afteraction.repaired" : "afteraction.left_broken", broken), broken == 0 ? Ui.MUTED : Ui.TEXT));
                if (r.m_128451_("turretsLost") > 0) out.add(Line.of(Ui.t("afteraction.turrets_lost", r.m_128451_("turretsLost")), Ui.ORANGE));
                if (r.m_128451_("arrivalSeconds") > 0) out.add(Line.of(Ui.t("afteraction.march", r.m_128451_("arrivalSeconds")), Ui.MUTED));

                out.add(Line.head(Ui.t("afteraction.earned_title")));
                out.add(Line.of(Ui.t("afteraction.ardent", r.m_128451_("ardentDropped"), r.m_128451_("ardentPaid")), Ui.GOLD));
                int next = r.m_128451_("toNextTier");
                // toNextTier of 0 or less shows the top-tier score line instead of the distance.
                out.add(Line.of(next > 0 ? Ui.t("afteraction.score", r.m_128451_("score"), next) : Ui.t("afteraction.score_top", r.m_128451_("score")), Ui.TEXT));
            }
            case "kills" -> {
                ListTag kills = r.m_128437_("kills", 10); int total = 0, max = 0;
                // One pass finds the total for the heading and the largest count, which scales the
                // bars.
                for (Tag t : kills) { int n = ((CompoundTag)t).m_128451_("n"); total += n; max = Math.max(max, n); }
                out.add(Line.head(Ui.t("afteraction.kills_title", total)));
                if (kills.isEmpty()) out.add(Line.of(Ui.t("afteraction.no_kills"), Ui.MUTED));
                for (Tag t : kills) { CompoundTag c = (CompoundTag)t; out.add(Line.count(credit(c.m_128461_("id")), c.m_128451_("n"), max, creditColor(c.m_128461_("id")))); }
                ListTag deaths = r.m_128437_("deaths", 10);
                out.add(Line.head(Ui.t("afteraction.deaths_title")));
                if (deaths.isEmpty()) out.add(Line.of(Ui.t("afteraction.no_deaths"), Ui.MUTED));
                // max 0 means death rows show their count with no bar.
                for (Tag t : deaths) { CompoundTag c = (CompoundTag)t; out.add(Line.count(Component.m_237113_(c.m_128461_("id")), c.m_128451_("n"), 0, Ui.RED)); }
            }
            case "enemies" -> {
                String type = r.m_128461_("type");
                out.add(Line.head(Ui.t("afteraction.raid_title")));
                out.add(Line.of(Ui.t("afteraction.kind", Ui.t("raid.special." + (RaidTypes.special(type) ? type : "normal")), r.m_128451_("tier")), Ui.TEXT));
                if (r.m_128471_("hard")) out.add(Line.of(Ui.t("afteraction.hard"), Ui.GOLD));
                ListTag mods = r.m_128437_("mods", 8);
                if (mods.isEmpty()) out.add(Line.of(Ui.t("afteraction.no_mods"), Ui.MUTED));
                for (Tag t : mods) out.add(Line.of(Ui.t("afteraction.mod", Ui.t("raidmod." + t.m_7916_())), Ui.ORANGE));

                ListTag came = r.m_128437_("came", 10); int total = 0, max = 0;
                for (Tag t : came) { int n = ((CompoundTag)t).m_128451_("n"); total += n; max = Math.max(max, n); }
                out.add(Line.head(Ui.t("afteraction.came_title", total)));
                for (Tag t : came) { CompoundTag c = (CompoundTag)t; out.add(Line.count(entity(c.m_128461_("id")), c.m_128451_("n"), max, Ui.TEXT)); }
                ListTag elites = r.m_128437_("elites", 10);
                out.add(Line.head(Ui.t("afteraction.elites_title")));
                if (elites.isEmpty()) out.add(Line.of(Ui.t("afteraction.no_elites"), Ui.MUTED));
                for (Tag t : elites) {
                    CompoundTag c = (CompoundTag)t; Elites.Kind kind = Elites.Kind.of(c.m_128461_("id"));
                    // The kind's colour has its alpha forced to opaque. Unknown kinds fall back to
                    // TEXT.
                    out.add(Line.count(Ui.t("elite." + c.m_128461_("id")), c.m_128451_("n"), 0, kind == null ? Ui.TEXT : 0xFF000000 | kind.color));
                }
                if (!r.m_128461_("miniboss").isEmpty()) out.add(Line.of(Ui.t("afteraction.miniboss", entity(r.m_128461_("miniboss"))), Ui.ORANGE));
                if (!r.m_128461_("boss").isEmpty()) out.add(Line.of(
                    Ui.t(r.m_128471_("bossKilled") ? "afteraction.boss_killed" : "afteraction.boss_alive", entity(r.m_128461_("boss"))),
                    r.m_128471_("bossKilled") ? Ui.TEAL : Ui.RED));
            }
        }
        return out;
    }

    private static void rows(List<Line> out, ListTag list, Function<String, Component> label, int color) {
        // Bars are relative to the largest n in the list. Counts of 40 and 10 give bars of 1.0 and
        // 0.25.
        int max = 0; for (Tag t : list) max = Math.max(max, ((CompoundTag)t).m_128451_("n"));
        for (Tag t : list) { CompoundTag c = (CompoundTag)t; out.add(Line.count(label.apply(c.m_128461_("id")), c.m_128451_("n"), max, color)); }
    }

    private void lines(GuiGraphics g, List<Line> all, int x, int y, int w, int bottom) {
        // At least one row is always shown. With ph 360 the page runs 254px, which is 21 rows.
        int visible = Math.max(1, (bottom - y) / ROW);
        // The clamp is stored back, so scrolling past the end doesn't build up. With 30 lines and
        // 21 visible, scroll stops at 9.
        scroll = Math.min(scroll, Math.max(0, all.size() - visible));
        for (int i = scroll; i < Math.min(all.size(), scroll + visible); i++) {
            Line line = all.get(i); int ly = y + (i - scroll) * ROW;
            if (line.heading()) {
                Ui.text(g, f_96547_, line.text(), x, ly + 2, Ui.TEAL, w);
                // The rule fills the space after the heading text.
                Ui.rule(g, x + Math.min(w, f_96547_.m_92852_(line.text()) + 6), ly + 6, Math.max(0, w - f_96547_.m_92852_(line.text()) - 6));
                continue;
            }
            // right collects the width kept free for the value and any bar, so the label is
            // clipped short of them.
            int right = f_96547_.m_92852_(line.right());
            if (line.bar() >= 0) {
                int bw = Math.min(70, w / 4);
                // The default TEXT colour is swapped for a fixed bar colour. Any other colour is
                // used as is.
                Ui.bar(g, x + w - bw, ly + 3, bw, 4, line.bar(), line.color() == Ui.TEXT ? 0xFF2F8D8C : line.color());
                right += bw + 6;
            }
            Ui.text(g, f_96547_, line.text(), x + 6, ly + 1, line.color(), w - right - 12);
            if (!line.right().getString().isEmpty())
                Ui.right(g, f_96547_, line.right(), x + w - (line.bar() >= 0 ? Math.min(70, w / 4) + 6 : 0), ly + 1, Ui.TEXT);
        }
        if (all.size() > visible) Ui.right(g, f_96547_, Ui.t("afteraction.more"), x + w, bottom - 2, Ui.MUTED);
    }

    static Component credit(String id) {
        // An id without a colon is used whole as the kind, with an empty rest. Any unknown kind
        // falls to the "other" label.
        int colon = id.indexOf(':');
        String kind = colon < 0 ? id : id.substring(0, colon);
        String rest = colon < 0 ? "" : id.substring(colon + 1);
        return switch (kind) {
            case "player" -> Component.m_237113_(rest);
            case "turret" -> Ui.t("afteraction.credit." + rest);
            case "support" -> Ui.t("afteraction.credit.support", Ui.t("cannon.type." + rest));
            case "drone" -> Ui.t("afteraction.credit.drone");
            case "defense" -> Ui.t("afteraction.credit." + rest);
            case "entity" -> entity(rest);
            default -> Ui.t("afteraction.credit.other");
        };
    }

    /**
     * Checked in order against prefixes. drone matches only as the exact id.
     */
    static int creditColor(String id) {
        if (id.startsWith("player:")) return Ui.TEXT;
        if (id.startsWith("turret:") || id.startsWith("entity:")) return Ui.TEAL;
        if (id.startsWith("support:")) return Ui.GOLD;
        if (id.equals("drone")) return 0xFF6CD4EF;
        if (id.startsWith("defense:")) return Ui.ORANGE;
        return Ui.MUTED;
    }

    static Component entity(String id) {
        // Unknown entity ids are shown as the raw id in plain text.
        return EntityType.m_20632_(id).map(t -> t.m_20676_()).orElse(Component.m_237113_(id));
    }

    /** One row inside a tab. bar >= 0 draws a ratio bar to the right of the value. */
    private record Line(Component text, Component right, float bar, int color, boolean heading) {
        static Line head(Component text) { return new Line(text, Component.m_237119_(), -1, Ui.TEAL, true); }
        static Line of(Component text, int color) { return new Line(text, Component.m_237119_(), -1, color, false); }
        static Line count(Component text, int n, int max, int color) {
            // max of 0 or less means no bar (-1). Otherwise the bar is n/max, so a count above max
            // would give more than 1.
            return new Line(text, Component.m_237113_(Integer.toString(n)), max <= 0 ? -1 : n / (float)max, color, false);
        }
    }
}
