/*
 * Renders a kit preview figure inside a GUI panel. wear creates a RemotePlayer from the local
 * player's profile once a level and player exist, then copies the kit's stacks and equips them.
 * render draws the backdrop and then the figure, turned by the dragged angle plus a clock-driven
 * spin. press, drag and release track a mouse drag that adds to that angle. The static drawing
 * flag is true only around the entity draw, and the nested NoName subscriber reads it to deny name
 * tags.
 */
package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;

/**
 * An equipment mannequin: renders the local player's profile wearing a kit's
 * armor and hand items on a turntable. Spins idle, drag to turn. Draws only
 * inside its own clipped panel.
 */
final class KitMannequin {
    /**
     * Kit indices 0 to 3 follow this order, so ARMOR[i] receives stack(i); the offhand and main
     * hand use indices 4 and 5.
     */
    private static final EquipmentSlot[] ARMOR = {
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};

    private RemotePlayer figure;
    private List<ItemStack> worn = List.of();
    private float turned;
    /**
     * NaN means no drag is in progress; otherwise it holds the last pointer x.
     */
    private double dragX = Double.NaN;

    /**
     * @param kit kit slots: feet, legs, chest, head, offhand, main hand
     */
    void wear(List<ItemStack> kit) {
        // The figure is created lazily. While the client has no level or player, wear equips
        // nothing and returns, and a later call retries.
        if (figure == null) {
            var mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null || mc.f_91074_ == null) return;
            figure = new RemotePlayer(mc.f_91073_, mc.f_91074_.m_36316_());
        }
        // An unchanged kit skips copying and re-equipping, so wear can be called every frame.
        if (same(kit, worn)) return;
        var copy = new ArrayList<ItemStack>();
        for (ItemStack s : kit) copy.add(s.m_41777_());
        worn = copy;
        // Indices past the kit's size get the fallback stack; for example, a four-stack kit leaves
        // both hands with it.
        for (int i = 0; i < ARMOR.length; i++) figure.m_8061_(ARMOR[i], stack(i));
        figure.m_8061_(EquipmentSlot.OFFHAND, stack(4));
        figure.m_8061_(EquipmentSlot.MAINHAND, stack(5));
    }

    private ItemStack stack(int i) {
        // Each equip gets its own copy, kept apart from worn, which same compares against.
        return i < worn.size() ? worn.get(i).m_41777_() : ItemStack.f_41583_;
    }

    private static boolean same(List<ItemStack> a, List<ItemStack> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            if (!ItemStack.m_41728_(a.get(i), b.get(i))) return false;
        }
        return true;
    }

    boolean press(double mx, double my, int x, int y, int w, int h) {
        // The bounds are half-open, so a press at x + w is outside the panel.
        if (mx < x || mx >= x + w || my < y || my >= y + h) return false;
        dragX = mx;
        return true;
    }

    boolean drag(double mx) {
        if (Double.isNaN(dragX)) return false;
        // Each unit of horizontal movement adds two to the yaw angle; moving from 100 to 110 adds
        // 20. Updating dragX makes the next delta incremental.
        turned += (float) (mx - dragX) * 2.0f;
        dragX = mx;
        return true;
    }

    void release() {
        dragX = Double.NaN;
    }

    boolean dragging() {
        return !Double.isNaN(dragX);
    }

    void render(GuiGraphics graphics, int x, int y, int w, int h, int scale) {
        int cx = x + w / 2;
        int floor = y + h - 16;

        // Panel: framed gradient backdrop, a lamp at the top casting a fading
        // light cone, and an elliptical floor disc.
        graphics.m_280509_(x, y, x + w, y + h, 0xFF3D5C6D);
        graphics.m_280024_(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF16252F, 0xFF060B0F);
        graphics.m_280509_(x + 4, y + 5, x + w - 4, y + 7, 0xFF7D6428);
        graphics.m_280509_(x + 4, y + 5, x + w - 4, y + 6, 0xFFC9A24B);

        graphics.m_280509_(cx - 7, y + 7, cx + 7, y + 10, 0xFF2A4555);
        graphics.m_280509_(cx - 5, y + 10, cx + 5, y + 11, 0xFFBFF6FF);
        // Across the cone's rows, t rises from 0 toward 1, so the half-width grows from 5 to about
        // w/2 - 7 and alpha fades from 46 to about 13.
        int cone = floor - (y + 11);
        for (int r = 0; r < cone; r++) {
            float t = (float) r / cone;
            int ry = y + 11 + r;
            int half = 5 + (int) (t * (w / 2f - 12));
            int alpha = (int) (46 * (1f - t * 0.7f));
            graphics.m_280509_(cx - half, ry, cx + half, ry + 1, (alpha << 24) | 0x9FE8FF);
        }
        for (int r = -5; r <= 5; r++) {
            // The centre row's half-width is 0.36w, or 36 for w = 100. At r = ±5 it shrinks to
            // about 0.42 of that, or 15.
            int half = (int) (w * 0.36 * Math.sqrt(1 - (r / 5.5) * (r / 5.5)));
            int color = r < 0 ? 0xFF2A4555 : r == 0 ? 0xFFC9A24B : 0xFF111E28;
            graphics.m_280509_(cx - half, floor + r, cx + half, floor + r + 1, color);
        }

        // The backdrop is drawn even before a figure exists.
        if (figure == null) return;
        // The clock term runs from 0 to 360 over each 24 seconds. While dragging it is dropped, so
        // the figure follows only the pointer.
        float angle = turned + (dragging() ? 0 : (Util.m_137550_() % 24000L) * 0.015f);
        // The same 180 + angle value is copied through each of these fields in turn.
        figure.f_20883_ = 180f + angle;
        figure.f_20884_ = figure.f_20883_;
        figure.m_146922_(180f + angle);
        figure.f_19859_ = figure.m_146908_();
        figure.f_20885_ = figure.f_19859_;
        figure.f_20886_ = figure.f_20885_;
        // Slight upward tilt of the head.
        figure.m_146926_(-4f);
        figure.f_19860_ = figure.m_146909_();
        Quaternionf camera = new Quaternionf().rotateX((float) Math.toRadians(-6));
        // The pose is a half turn about Z followed by the 6-degree camera tilt.
        Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI).mul(camera);
        graphics.m_280588_(x + 1, y + 1, x + w - 1, y + h - 1);
        // The finally block clears the flag even if the draw throws. Otherwise name tags would
        // stay hidden everywhere.
        drawing = true;
        try {
            InventoryScreen.m_280432_(graphics, cx, floor - 1, scale, pose, camera, figure);
        } finally {
            drawing = false;
        }
        graphics.m_280618_();
    }

    /**
     * Static, so it is shared by every mannequin and readable from NoName.
     */
    private static boolean drawing;

    // Hides name tags while the mannequin is being drawn.
    @Mod.EventBusSubscriber(modid = "eternal_defense", value = Dist.CLIENT)
    public static final class NoName {
        @SubscribeEvent
        public static void closetName(RenderNameTagEvent event) {
            // While the flag is set, every name tag rendered is denied, not only the figure's.
            if (drawing) event.setResult(Event.Result.DENY);
        }
    }
}
