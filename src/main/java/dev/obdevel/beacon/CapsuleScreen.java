/*
 * Builds the loadout console screen. At init and on every tick it copies the kit slots onto a
 * mannequin preview, and it enables the Equip button only while the kit holds something. Clicking
 * Equip sends menu button 0 through BeaconNetwork. Drawing builds the whole frame from Ui helpers:
 * the panel and header, the closet preview with its centred caption, the slot outlines, a note and
 * the inventory. A left press inside the closet viewport starts a mannequin drag. Drag events go
 * to the mannequin before the container, and a release that ends a drag is consumed.
 */
package dev.obdevel.beacon;

import java.util.ArrayList;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** The loadout console: the 14-slot kit, the loadout closet (a rotatable 3D preview)
 * and the Equip button, all in one 332x200 screen. */
final class CapsuleScreen extends AbstractContainerScreen<LoadoutCapsule.CapsuleMenu> {

    static final int W = 332;
    static final int H = 200;

    // Closet geometry (screen coords): the viewport and its caption.
    static final int CLOSET_X = 8;
    static final int CLOSET_Y = 28;
    static final int CLOSET_W = 104;
    static final int CLOSET_H = 138;

    private Ui.UiButton equip;
    /** The dressed mannequin: re-dressed from the menu's kit every tick, spun by dragging
     * the viewport. */
    private final KitMannequin mannequin = new KitMannequin();

    CapsuleScreen(LoadoutCapsule.CapsuleMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Size is fixed here, before init places the screen, so the left and top offsets are
        // centred on 332x200.
        f_97726_ = W;
        f_97727_ = H;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        equip = m_142416_(new Ui.UiButton(
            f_97735_ + 142 - 1, f_97736_ + 84, 80, 16,
            Ui.t("loadout.capsule.equip"), Ui.Look.PRIMARY,
            b -> BeaconNetwork.menuButton(f_97732_.f_38840_, 0)));
        dress();
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Runs every tick, so the button turns off as soon as the kit's container reports empty.
        equip.f_93623_ = !f_97732_.items.m_7983_();
        dress();
    }

    /** Mirror the 14 kit slot stacks onto the mannequin. */
    private void dress() {
        ArrayList<ItemStack> kit = new ArrayList<>();
        // The mannequin is dressed afresh each call, so stacks removed from the kit vanish from
        // the preview on the next tick.
        for (int i = 0; i < LoadoutRules.KIT; i++) kit.add(f_97732_.items.m_8020_(i));
        mannequin.wear(kit);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mouseX, int mouseY) {
        int x = f_97735_, y = f_97736_;
        Ui.panel(g, x, y, f_97726_, f_97727_);
        Ui.header(g, f_96547_, x, y, f_97726_, f_96539_, Ui.t("loadout.capsule.subtitle"));

        // The loadout closet: the dressed mannequin, its caption centred below.
        mannequin.render(g, x + CLOSET_X, y + CLOSET_Y, CLOSET_W, CLOSET_H, 48);
        Component caption = Ui.t("loadout.capsule.closet");
        // The caption is centred over the closet, with its width capped at CLOSET_W. A 60-pixel
        // caption starts 8+52-30 = 30 pixels in; an over-wide one starts at the closet's left
        // edge.
        Ui.text(g, f_96547_, caption, x + CLOSET_X + CLOSET_W / 2 - Math.min(f_96547_.m_92852_(caption), CLOSET_W) / 2,
            y + CLOSET_Y + CLOSET_H + 5, Ui.TEXT, CLOSET_W);

        // The 14-slot kit, beside the closet.
        int ix = 142;
        Ui.text(g, f_96547_, Ui.t("loadout.kit"), x + ix - 1, y + 30, Ui.MUTED, f_97726_ - ix - 8);
        // Four slots from x+141 to x+195 and one more at x+223 use a distinct colour, and nine
        // bordered slots below them make up the fourteen kit slots.
        for (int i = 0; i < 4; i++) Ui.slot(g, x + ix - 1 + i * 18, y + 40 - 1, -8559576);
        Ui.slot(g, x + 224 - 1, y + 40 - 1, -8559576);
        for (int i = 0; i < 9; i++) Ui.slot(g, x + ix - 1 + i * 18, y + 62 - 1, Ui.BORDER);

        Ui.wrap(g, f_96547_, Ui.t("loadout.capsule.note"), x + ix + 86, y + 84, f_97726_ - ix - 94,
            Ui.MUTED, 3);

        Ui.inventory(g, x + ix - 1, y + 118 - 1);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only a left press inside the viewport is taken by the mannequin; every other press falls
        // through to slot handling.
        if (button == 0 && mannequin.press(mx, my, f_97735_ + CLOSET_X, f_97736_ + CLOSET_Y,
                CLOSET_W, CLOSET_H)) return true;
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        return mannequin.drag(mx) || super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // A release that ends a spin is consumed, so the container never sees it.
        if (mannequin.dragging()) {
            mannequin.release();
            return true;
        }
        return super.m_6348_(mx, my, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partial);
        m_280072_(g, mouseX, mouseY);
        // The Equip tooltip, wrapped at 190 pixels, is drawn after the slot tooltips so it sits on
        // top.
        if (equip.m_274382_())
            g.m_280245_(f_96547_, f_96547_.m_92923_(Ui.t("loadout.capsule.equip_tip"), 190), mouseX, mouseY);
    }
}
