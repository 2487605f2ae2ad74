// Stand-in for Minecraft's AbstractContainerScreen: only the members this mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/**
 * A screen over a container menu: the menu, the image size and position, the labels, and the slot
 * under the mouse.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    /** menu. */
    protected final T f_97732_;
    /** playerInventoryTitle. */
    protected final Component f_169604_;
    /** imageWidth. */
    protected int f_97726_ = 176;
    /** imageHeight. */
    protected int f_97727_ = 166;
    /** titleLabelX. */
    protected int f_97728_ = 8;
    /** titleLabelY. */
    protected int f_97729_ = 6;
    /** inventoryLabelX. */
    protected int f_97730_ = 8;
    /** inventoryLabelY. */
    protected int f_97731_;
    /** leftPos. */
    protected int f_97735_;
    /** topPos. */
    protected int f_97736_;
    /** hoveredSlot, as of the last render. */
    protected Slot f_97734_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
        this.f_97731_ = f_97727_ - 94;
    }

    /** getMenu. */
    public T m_6262_() {
        return f_97732_;
    }

    /** init: centres the image. */
    @Override
    protected void m_7856_() {
        this.f_97735_ = (f_96543_ - f_97726_) / 2;
        this.f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    /** render: background, widgets, the hovered slot, the slots' items with their counts, then the labels. */
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_7286_(g, partial, mx, my);
        // No item held on the cursor is drawn here; Minecraft draws it last.
        super.m_88315_(g, mx, my, partial);
        f_97734_ = null;
        for (Slot slot : f_97732_.f_38839_) {
            int sx = f_97735_ + slot.f_40220_, sy = f_97736_ + slot.f_40221_;
            if (mx >= sx - 1 && mx < sx + 17 && my >= sy - 1 && my < sy + 17) {
                f_97734_ = slot;
                break;
            }
        }
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_((float) f_97735_, (float) f_97736_, 0f);
        for (Slot slot : f_97732_.f_38839_) {
            if (!slot.m_6659_() || !slot.m_6657_()) continue;
            g.m_280480_(slot.m_7993_(), slot.f_40220_, slot.f_40221_);
            g.m_280370_(f_96547_, slot.m_7993_(), slot.f_40220_, slot.f_40221_);
        }
        m_280003_(g, mx, my);
        g.m_280168_().m_85849_();
    }

    /** renderBg. */
    protected abstract void m_7286_(GuiGraphics g, float partial, int mx, int my);

    /** renderLabels: the title and the inventory title. */
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        g.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 4210752, false);
        g.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 4210752, false);
    }

    /** renderTooltip: the hovered slot's item. */
    protected void m_280072_(GuiGraphics g, int mx, int my) {
        // Minecraft also shows this only while the cursor carries nothing; this stub does not
        // check that.
        if (f_97734_ != null && f_97734_.m_6657_()) {
            g.m_280153_(f_96547_, f_97734_.m_7993_(), mx, my);
        }
    }

    /** tick: runs the container tick. */
    @Override
    public void m_86600_() {
        super.m_86600_();
        m_181908_();
    }

    /** containerTick. */
    protected void m_181908_() {
    }

    /** Does not pause the game. */
    @Override
    public boolean m_7043_() {
        return false;
    }
}
