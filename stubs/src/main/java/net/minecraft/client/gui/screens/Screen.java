// Stand-in for Minecraft's Screen: only the members this mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * A screen: a title, a size, and the widgets its init adds. Drawing draws its widgets; clicks,
 * drags, scrolls and keys go to the widgets in order; Escape closes it.
 */
public abstract class Screen {
    /** title. */
    protected final Component f_96539_;
    /** minecraft. */
    protected Minecraft f_96541_;
    /** font. */
    protected Font f_96547_;
    /** width. */
    public int f_96543_;
    /** height. */
    public int f_96544_;
    /** renderables: the widgets drawn. */
    public final List<AbstractWidget> f_169369_ = new ArrayList<>();
    /** children: the widgets that take input. */
    public final List<AbstractWidget> f_96540_ = new ArrayList<>();
    /** The widget that typed characters go to, or null. */
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** init with the game and size: sets them, clears the widgets and runs {@link #m_7856_}. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    /** init: adds the widgets. */
    protected void m_7856_() {
    }

    /** rebuildWidgets. */
    protected void m_232761_() {
        m_169413_();
        m_7856_();
    }

    /** addRenderableWidget. */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        f_169369_.add(widget);
        f_96540_.add(widget);
        return widget;
    }

    /** removeWidget. */
    protected void m_169411_(AbstractWidget widget) {
        f_169369_.remove(widget);
        f_96540_.remove(widget);
    }

    /** clearWidgets. */
    protected void m_169413_() {
        f_169369_.clear();
        f_96540_.clear();
        focused = null;
    }

    /** setInitialFocus: the widget is focused, and typed characters go to it. */
    protected void m_264313_(AbstractWidget widget) {
        if (focused != null) focused.m_93692_(false);
        focused = widget;
        widget.m_93692_(true);
    }

    /** charTyped: the character goes to the focused widget. */
    public boolean m_5534_(char c, int mods) {
        return focused != null && focused.m_5534_(c, mods);
    }

    /** render: draws the widgets, then the tooltip of the widget under the mouse. */
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        for (AbstractWidget w : new ArrayList<>(f_169369_)) w.m_88315_(g, mx, my, partial);
        for (AbstractWidget w : f_169369_) {
            if (w.f_93624_ && w.m_274382_() && w.m_278622_() != null) {
                g.m_280557_(f_96547_, w.m_278622_().message(), mx, my);
                break;
            }
        }
    }

    /** renderBackground. */
    public void m_280273_(GuiGraphics g) {
    }

    /** tick. */
    public void m_86600_() {
    }

    /** mouseClicked: the first widget that takes the click. */
    public boolean m_6375_(double mx, double my, int button) {
        // Clicking moves no focus here, unlike Minecraft, which focuses the widget that takes the
        // click.
        for (AbstractWidget w : new ArrayList<>(f_96540_)) {
            if (w.m_6375_(mx, my, button)) return true;
        }
        return false;
    }

    /** mouseReleased. */
    public boolean m_6348_(double mx, double my, int button) {
        for (AbstractWidget w : new ArrayList<>(f_96540_)) {
            if (w.m_6348_(mx, my, button)) return true;
        }
        return false;
    }

    /** mouseDragged. */
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        for (AbstractWidget w : new ArrayList<>(f_96540_)) {
            if (w.m_7979_(mx, my, button, dx, dy)) return true;
        }
        return false;
    }

    /** mouseScrolled. */
    public boolean m_6050_(double mx, double my, double delta) {
        for (AbstractWidget w : new ArrayList<>(f_96540_)) {
            if (w.m_5953_(mx, my) && w.m_6050_(mx, my, delta)) return true;
        }
        return false;
    }

    /** keyPressed: Escape (256) closes the screen. */
    public boolean m_7933_(int key, int scan, int mods) {
        // Other keys return false here, unlike Minecraft, which passes them to the focused widget
        // and moves focus on Tab and arrows.
        if (key == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        return false;
    }

    /** shouldCloseOnEsc. */
    public boolean m_6913_() {
        return true;
    }

    /** onClose: clears the game's screen. */
    public void m_7379_() {
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }

    /** removed: called when another screen replaces this one. */
    public void m_7861_() {
    }

    /** isPauseScreen. */
    public boolean m_7043_() {
        return true;
    }

    /** hasShiftDown: no keyboard here, so false. */
    public static boolean m_96638_() {
        // Always false here; Minecraft checks whether either Shift key is down.
        return false;
    }

    /** getTooltipFromItem: the item's name. */
    public static List<Component> m_280152_(Minecraft minecraft, ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // Only the name here; Minecraft gives the item's full tooltip lines.
        lines.add(stack.m_41786_());
        return lines;
    }
}
