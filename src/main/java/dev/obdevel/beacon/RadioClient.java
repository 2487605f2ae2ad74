/*
 * Draws, on the client, a target circle on the ground where a held radio aims and a small card
 * above the hotbar with the selected call, its flare count and a hint. Both paths begin with
 * radio() to find the radio in either hand, then read the call kind and count from the stack
 * through HandheldRadio and colour themselves with color(), so circle and card always match. The
 * world circle is built as flat quads by ring() and tick() into one shared buffer, which is
 * flushed at the end of every frame it is drawn.
 */
package dev.obdevel.beacon;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** The radio's target circle in the world; the HUD overlay is registered in the nested class below. */
@Mod.EventBusSubscriber(modid = "eternal_defense", value = Dist.CLIENT)
public final class RadioClient {
    private RadioClient() {}

    /**
     * color() indexes this by Kind ordinal for every kind but FIRE, so each such ordinal needs an
     * entry here in enum order.
     */
    static final int[] COLORS = {0xFF5FE07C, 0xFF5AE2DF, 0xFFFF7A3D, 0xFFC9A24B};
    static final float RING = 0.9f;
    /**
     * Full thickness of a tick; tick() offsets each side by half of it.
     */
    static final float WIDTH = 0.12f;
    static final float GLOW = 0.38f;
    static final float DOT = 0.12f;
    static final float TICK = 0.35f;

    /**
     * One buffer reused every frame; reticle() flushes it with the same render type before
     * returning, so no vertices carry over.
     */
    private static final MultiBufferSource.BufferSource BUFFER = MultiBufferSource.m_109898_(new BufferBuilder(1 << 12));

    /** Whichever hand carries the radio (main first). */
    static ItemStack radio(Player player) {
        // A null player yields the empty stack, so callers only need the isEmpty check.
        if (player == null) return ItemStack.f_41583_;
        // Main hand is checked first, so with a radio in each hand the main-hand one is shown.
        if (player.m_21205_().m_41720_() instanceof HandheldRadio.RadioItem) return player.m_21205_();
        if (player.m_21206_().m_41720_() instanceof HandheldRadio.RadioItem) return player.m_21206_();
        return ItemStack.f_41583_;
    }

    /** FIRE takes the current support's accent colour. */
    static int color(SupportCalls.Kind kind) {
        return kind == SupportCalls.Kind.FIRE
                ? SupportHud.accent(SupportHud.current()) : COLORS[kind.ordinal()];
    }

    /**
     * The target circle on the ground where the radio aims: a soft glow band,
     * the ring itself, a centre dot and four slowly turning ticks.
     */
    @SubscribeEvent
    public static void reticle(RenderLevelStageEvent event) {
        // The event fires once per render stage, so without the stage check the circle would be
        // drawn several times a frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || !DefenseClientConfig.get(DefenseClientConfig.RADIO_RETICLE)) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null || player.m_5833_()) return;
        if (mc.f_91066_.f_92062_) return;
        ItemStack stack = radio(player);
        if (stack.m_41619_()) return;
        Vec3 at = HandheldRadio.target(player);
        if (at == null) return;
        SupportCalls.Kind kind = HandheldRadio.call(stack);
        // With no flares left for the selected kind, the circle turns grey instead of the kind's
        // colour.
        boolean armed = HandheldRadio.count(stack, kind) > 0;
        int color = armed ? color(kind) : 0xFF8A8F94;
        // Seconds of world time including the partial tick, so the motion is smooth between ticks;
        // pulse swings between 0.5 and 1.0, one cycle about every 1.57 s.
        float time = (mc.f_91073_.m_46467_() + event.getPartialTick()) / 20f;
        float pulse = 0.75f + 0.25f * (float) Math.sin(time * 4f);

        Vec3 camera = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // Rendering is camera-relative, so the target minus the camera is used; the 0.03 lift
        // keeps the quads just above the ground surface.
        pose.m_85837_(at.f_82479_ - camera.f_82479_, at.f_82480_ + 0.03 - camera.f_82480_,
                at.f_82481_ - camera.f_82481_);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        VertexConsumer vc = BUFFER.m_6299_(RenderType.m_110502_());
        // Glow spans radius 0.71 to 1.09 around the 0.84 to 0.96 ring, 0.12 wide like WIDTH; an
        // inner radius of 0 turns the dot into a filled disc.
        ring(vc, matrix, 0.71f, 1.0899999f, color, 0.22f * pulse, 0f); // the glow
        ring(vc, matrix, 0.84f, 0.96f, color, 0.9f * pulse, 0f); // the ring itself
        ring(vc, matrix, 0f, DOT, color, 0.9f, 0f); // centre dot
        // the four cardinal ticks slowly turning, outside and inside the ring
        for (int i = 0; i < 4; i++) {
            // Ticks sit 90 degrees apart and turn at 0.6 rad/s, a full turn in about 10.5 s.
            double angle = time * 0.6 + i * Math.PI / 2;
            // Outer tick starts at 0.98, just outside the ring's 0.96 edge; the fainter inner one
            // runs from 0.3 to 0.72.
            tick(vc, matrix, angle, 0.97999996f, 1.3299999f, color, 0.85f * pulse);
            tick(vc, matrix, angle, 0.3f, 0.71999997f, color, 0.35f * pulse);
        }
        BUFFER.m_109912_(RenderType.m_110502_());
        pose.m_85849_();
    }

    /** A flat ring between two radii as a quad strip. */
    private static void ring(VertexConsumer vc, Matrix4f matrix,
                             float inner, float outer, int color, float alpha, float y) {
        int r = color >> 16 & 255, g = color >> 8 & 255, b = color & 255;
        // Alpha is clamped to 0..1 before scaling, so the channel stays within 0..255.
        int a = (int) (255 * Math.max(0, Math.min(1, alpha)));
        // 48 segments of one quad each, so 192 vertices per ring.
        int seg = 48;
        for (int i = 0; i < seg; i++) {
            double a0 = i * 2 * Math.PI / seg, a1 = (i + 1) * 2 * Math.PI / seg;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            // Inner a0, inner a1, outer a1, outer a0 walks each quad's edge in order.
            vc.m_252986_(matrix, c0 * inner, y, s0 * inner).m_6122_(r, g, b, a).m_5752_();
            vc.m_252986_(matrix, c1 * inner, y, s1 * inner).m_6122_(r, g, b, a).m_5752_();
            vc.m_252986_(matrix, c1 * outer, y, s1 * outer).m_6122_(r, g, b, a).m_5752_();
            vc.m_252986_(matrix, c0 * outer, y, s0 * outer).m_6122_(r, g, b, a).m_5752_();
        }
    }

    /** One radial segment (a cardinal tick), 0.12 m thick like the band. */
    private static void tick(VertexConsumer vc, Matrix4f matrix,
                             double angle, float from, float to, int color, float alpha) {
        int r = color >> 16 & 255, g = color >> 8 & 255, b = color & 255;
        int a = (int) (255 * Math.max(0, Math.min(1, alpha)));
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        // (-s, c) is perpendicular to the tick's direction; at angle 0, px is 0 and pz is 0.06, so
        // the tick spans z from -0.06 to 0.06 along x.
        float w = WIDTH / 2, px = -s * w, pz = c * w;
        vc.m_252986_(matrix, c * from + px, 0, s * from + pz).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(matrix, c * to + px, 0, s * to + pz).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(matrix, c * to - px, 0, s * to - pz).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(matrix, c * from - px, 0, s * from - pz).m_6122_(r, g, b, a).m_5752_();
    }

    /** The small call readout above the hotbar. */
    @Mod.EventBusSubscriber(modid = "eternal_defense", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Hud {
        @SubscribeEvent
        public static void register(RegisterGuiOverlaysEvent event) {
            event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "radio",
                    (gui, graphics, partial, w, h) -> RadioClient.draw(graphics, w, h));
        }
    }

    static void draw(GuiGraphics g, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // No card while any screen is open or the GUI is hidden.
        if (player == null || mc.f_91080_ != null || mc.f_91066_.f_92062_ || player.m_5833_()
                || !DefenseClientConfig.get(DefenseClientConfig.RADIO_HUD)) return;
        ItemStack stack = radio(player);
        if (stack.m_41619_()) return;
        Font font = mc.f_91062_;
        SupportCalls.Kind kind = HandheldRadio.call(stack);
        int count = HandheldRadio.count(stack, kind);
        int accent = color(kind); // the circle's colour, so the readout matches the ring
        ItemStack flare = new ItemStack(HandheldRadio.flare(kind));
        boolean aimed = HandheldRadio.target(player) != null;
        Component name = flare.m_41786_();
        Component amount = Ui.t("radio.hud.count", count, 16);
        // The hint line: out of flares, no ground in reach, or FIRE showing the current support.
        boolean fire = count > 0 && aimed && kind == SupportCalls.Kind.FIRE;
        // Notice selects the warning colour for the hint text.
        boolean notice = count <= 0 || !aimed;
        // Empty wins over no ground, which wins over FIRE; an armed, aimed, non-FIRE radio gets no
        // hint and a 22 px card.
        Component hint = count <= 0 ? Ui.t("radio.hud.empty", name)
                : !aimed ? Ui.t("radio.hud.no_ground", 48)
                : fire ? Ui.t("radio.hud.fire", SupportHudClient.name(SupportHud.current())) : null;
        // Width fits whichever is wider, the top row or the hint (32 px extra when the support
        // icon leads it, 14 otherwise), then is capped at the screen width minus 16.
        int cardW = Math.max(font.m_92852_(name) + font.m_92852_(amount) + 36,
                hint == null ? 0 : font.m_92852_(hint) + (fire ? 32 : 14));
        cardW = Math.min(cardW, w - 16);
        int cardH = hint == null ? 22 : (fire ? 40 : 34);
        // Centred horizontally, then shifted by the configured offsets; the card's bottom edge
        // sits 59 px above the screen bottom.
        int x = (w - cardW) / 2 + DefenseClientConfig.at(DefenseClientConfig.RADIO_HUD_X);
        int y = h - 59 - cardH + DefenseClientConfig.at(DefenseClientConfig.RADIO_HUD_Y);
        Ui.card(g, x, y, cardW, cardH, accent);
        g.m_280480_(flare, x + 4, y + 3);
        // The name is limited to the space left of the amount so the two never overlap.
        Ui.text(g, font, name, x + 24, y + 7, 0xFFEDF5F8, cardW - 30 - font.m_92852_(amount));
        // The amount is right-aligned 6 px from the card edge and drawn in the warning colour once
        // the count reaches zero.
        g.m_280614_(font, amount, x + cardW - 6 - font.m_92852_(amount), y + 7, count > 0 ? accent : 0xFFED7369, false);
        if (hint != null) {
            int hx = x + 7;
            if (fire) { // the current support's icon before the text
                SupportHudClient.icon(g, SupportHud.current(), x + 5, y + 21, 16);
                hx = x + 25;
            }
            // The hint may use the card width minus its left inset and 6 px of right margin.
            Ui.text(g, font, hint, hx, y + (fire ? 25 : 22), notice ? 0xFFFFA36C : accent, cardW - (hx - x) - 6);
        }
    }
}
