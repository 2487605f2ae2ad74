// Stand-in for Minecraft's AbstractWidget: only the members this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A rectangle on a screen that draws itself and takes clicks. */
public abstract class AbstractWidget {
    private int x;
    private int y;
    /** width. */
    protected int f_93618_;
    /** height. */
    protected int f_93619_;
    /** active: takes input. */
    public boolean f_93623_ = true;
    /** visible. */
    public boolean f_93624_ = true;
    /** isHovered, as of the last render. */
    protected boolean f_93622_;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public int m_252754_() { return x; }

    public int m_252907_() { return y; }

    public void m_252865_(int x) { this.x = x; }

    public void m_253211_(int y) { this.y = y; }

    /** getWidth. */
    public int m_5711_() { return f_93618_; }

    /** getHeight. */
    public int m_93694_() { return f_93619_; }

    /** setWidth. */
    public void m_93674_(int width) { this.f_93618_ = width; }

    /** getMessage. */
    public Component m_6035_() { return message; }

    /** setMessage. */
    public void m_93666_(Component message) { this.message = message; }

    /** setTooltip. */
    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }

    /** getTooltip. */
    public Tooltip m_278622_() { return tooltip; }

    /** isHovered. */
    public boolean m_274382_() { return f_93622_; }

    /** isHoveredOrFocused. */
    public boolean m_198029_() { return f_93622_; }

    /** isMouseOver. */
    public boolean m_5953_(double mx, double my) {
        return f_93623_ && f_93624_ && mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_;
    }

    /** render: notes the hover state and draws the widget when visible. */
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        if (!f_93624_) return;
        f_93622_ = mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_;
        m_87963_(g, mx, my, partial);
    }

    /** renderWidget. */
    protected abstract void m_87963_(GuiGraphics g, int mx, int my, float partial);

    /** mouseClicked: a left click inside an active, visible widget runs {@link #m_5716_}. */
    public boolean m_6375_(double mx, double my, int button) {
        // No click sound plays here, unlike Minecraft, which plays it before onClick.
        if (button != 0 || !m_5953_(mx, my)) return false;
        m_5716_(mx, my);
        return true;
    }

    /** mouseReleased. */
    public boolean m_6348_(double mx, double my, int button) {
        // Always false in this stub, unlike Minecraft, which runs onRelease and returns true for a
        // left release.
        return false;
    }

    /** mouseDragged. */
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        return false;
    }

    /** mouseScrolled. */
    public boolean m_6050_(double mx, double my, double delta) {
        return false;
    }

    /** keyPressed. */
    public boolean m_7933_(int key, int scan, int mods) {
        return false;
    }

    /** charTyped. */
    public boolean m_5534_(char c, int mods) {
        return false;
    }

    /** setFocused. */
    public void m_93692_(boolean focused) { this.focused = focused; }

    /** isFocused. */
    public boolean m_93696_() { return focused; }

    /** onClick. */
    public void m_5716_(double mx, double my) {
    }
}
