package dev.obdevel.beacon;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.client.model.data.ModelData;

/** The console's catapult preview: the latest state of each fob's catapult, and a small
 * 3D render of it with the same part models, arm angle and flight arc as the world. */
final class CatapultView {

    private CatapultView() {
    }

    /** Live per-fob state: the latest entry, and the previous yaw for the aim lerp. */
    record Live(SupplyCatapult.View.Entry now, float prevYaw) {
    }

    private static final Map<Long, Live> LIVE = new HashMap<>();

    // The preview camera's angles.
    static final float CAMERA_YAW = -35f;
    static final float CAMERA_PITCH = 24f;

    static void receive(SupplyCatapult.View m) {
        HashMap<Long, Live> next = new HashMap<>();
        for (SupplyCatapult.View.Entry e : m.entries()) {
            Live old = LIVE.get(e.fob());
            // prevYaw is taken from the previous packet's yaw, or from the current one for a new
            // fob, so new fobs do not lerp in from zero.
            next.put(e.fob(), new Live(e, old == null ? e.yaw() : old.now().yaw()));
        }
        // The map is replaced wholesale, so fobs left out of a packet drop from the view.
        LIVE.clear();
        LIVE.putAll(next);
    }

    static Live of(long fob) {
        return LIVE.get(fob);
    }

    /** The caption for the preview. */
    static Component caption(Live live) {
        if (live == null) return Ui.t("tactical.seller.view.none");
        SupplyCatapult.View.Entry e = live.now();
        // The order matters: throwing outranks turning, which outranks flying.
        if (e.throwAge() >= 0) return Ui.t("tactical.seller.view.throwing");
        if (e.waiting() > 0) return Ui.t("tactical.seller.view.turning");
        if (e.flying() > 0) return Ui.t("tactical.seller.view.flying", e.landsIn());
        return Ui.t("tactical.seller.view.ready");
    }

    /** Draw fob's catapult into the frame {@code (x, y, w, h)}: the deck, the turned frame,
     * the swinging arm, the loaded cup and any supply in flight. Unknown fobs draw at rest. */
    static void draw(GuiGraphics g, long fob, int x, int y, int w, int h) {
        Live live = of(fob);
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        float partial = mc.m_91296_();
        float yaw = live == null ? 0f : Mth.m_14179_(partial, live.prevYaw(), live.now().yaw());
        int age = live == null ? -1 : live.now().throwAge();
        float arm = age < 0 ? 0f : CatapultRules.armAngle(age + partial);
        // The cup shows its payload only until RELEASE_TICK; after that, the in-flight copy is
        // drawn instead.
        boolean cup = live != null && live.now().loaded() && (age < 0 || age < CatapultRules.RELEASE_TICK);
        // 4.2 by 3.2 blocks is the extent the scale fits into the frame.
        float scale = Math.min(w / 4.2f, h / 3.2f);
        g.m_280262_();
        g.m_280588_(x, y, x + w, y + h);
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x + w / 2f, y + h * 0.6f, 150f);
        // The negative z scale and the 180 degree roll convert world axes, where y is up, into GUI
        // axes, where y is down.
        pose.m_85841_(scale, scale, -scale);
        pose.m_252781_(Axis.f_252403_.m_252977_(180f));
        pose.m_252781_(Axis.f_252529_.m_252977_(-CAMERA_PITCH));
        pose.m_252781_(Axis.f_252436_.m_252977_(CAMERA_YAW));
        pose.m_85837_(-0.5, -0.75, -0.5);
        Lighting.m_166384_();
        MultiBufferSource.BufferSource buffer = g.m_280091_();
        RenderType type = Sheets.m_110790_();
        // 15728880 is the packed full-bright light value, so the preview never depends on world
        // light.
        int light = SupportClient.FULL_BRIGHT;
        int overlay = OverlayTexture.f_118083_;

        // The deck block itself.
        BakedModel deck = mc.m_91289_().m_110910_(ObdeVel.SUPPLY_CATAPULT.get().m_49966_());
        mc.m_91289_().m_110937_().renderModel(pose.m_85850_(), buffer.m_6299_(type), null, deck,
            1f, 1f, 1f, light, overlay, ModelData.EMPTY, type);

        // The frame, arm and cup, posed as the block-entity renderer poses them.
        pose.m_85836_();
        pose.m_85837_(0.5, 0, 0.5);
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
        pose.m_85837_(-0.5, 0, -0.5);
        SupportClient.draw(pose, buffer, type, CatapultClient.FRAME, light, overlay);
        pose.m_252880_(0.5f, CatapultClient.PIVOT_Y / 16f, CatapultClient.PIVOT_Z / 16f);
        pose.m_252781_(Axis.f_252529_.m_252977_(arm));
        pose.m_252880_(-0.5f, -CatapultClient.PIVOT_Y / 16f, -CatapultClient.PIVOT_Z / 16f);
        SupportClient.draw(pose, buffer, type, CatapultClient.ARM, light, overlay);
        if (cup) {
            SupportClient.draw(pose, buffer, type, CatapultClient.PAYLOAD, light, overlay);
        }
        pose.m_85849_();

        // After release: step the supply's flight with drag and gravity, then tumble it.
        if (age >= CatapultRules.RELEASE_TICK) {
            // Speed 1.6 and the 0.99 drag with 0.02 gravity per tick make up the flight arc; this
            // is worked out here rather than read from the entity.
            double[] at = CatapultRules.release(yaw, 1.6);
            double px = at[0];
            double py = at[1];
            double pz = at[2];
            double vx = at[3];
            double vy = at[4];
            double vz = at[5];
            float t = age - CatapultRules.RELEASE_TICK + partial;
            // Whole ticks are integrated step by step, and the fractional remainder is then added
            // linearly.
            for (int i = 0; i < (int) t; i++) {
                vx *= 0.99;
                vy = vy * 0.99 - 0.02;
                vz *= 0.99;
                px += vx;
                py += vy;
                pz += vz;
            }
            float f = t - (int) t;
            px += vx * f;
            py += vy * f;
            pz += vz * f;
            pose.m_85836_();
            pose.m_85837_(px, py, pz);
            pose.m_252781_(Axis.f_252529_.m_252977_(t * -9f));
            pose.m_252880_(-CatapultClient.BOX_X / 16f, -CatapultClient.BOX_Y / 16f, -CatapultClient.BOX_Z / 16f);
            SupportClient.draw(pose, buffer, type, CatapultClient.PAYLOAD, light, overlay);
            pose.m_85849_();
        }
        // The buffer must be flushed before the scissor and lighting are restored.
        buffer.m_109911_();
        pose.m_85849_();
        Lighting.m_84931_();
        g.m_280618_();
    }

    /** Does the view know this fob at all? */
    static boolean shown(long fob) {
        return LIVE.containsKey(fob);
    }

    /** {yaw, throwAge, loaded, waiting, flying, landsIn}, or null when unknown. */
    static float[] state(long fob) {
        Live live = of(fob);
        return live == null ? null : new float[]{
            live.now().yaw(), live.now().throwAge(), live.now().loaded() ? 1f : 0f,
            live.now().waiting(), live.now().flying(), live.now().landsIn()};
    }
}
