package dev.obdevel.beacon;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;

/**
 * Client-side overlays for elite and raid mobs: rotating ground rings,
 * rising sparks and a health bar for elites, a floating marker for raiders,
 * and a canopy above raiders still descending on a chute. Sized elites are
 * scaled while they render.
 *
 * All world-space passes are driven off after-entities; the name-tag hook
 * only undoes the entity scale for the name tag.
 */
@Mod.EventBusSubscriber(modid = "eternal_defense", value = Dist.CLIENT)
public final class EliteClient {
    private EliteClient() {}

    static final ResourceLocation FILL = new ResourceLocation("eternal_defense", "textures/entity/elite/bar_fill.png");
    static final ResourceLocation TRACK = new ResourceLocation("eternal_defense", "textures/entity/elite/bar_track.png");

    /** Ring textures cached by variant name. */
    private static final Map<String, ResourceLocation> RINGS = new HashMap<>();
    static ResourceLocation ring(int code) {
        return RINGS.computeIfAbsent(Elites.ring(code),
                n -> new ResourceLocation("eternal_defense", "textures/entity/elite/ring_" + n + ".png"));
    }

    /** Texture v bounds on the ring sheet: ring area and spark area. */
    static final float RING_V = 128f / 144f, SPARK_V0 = 133f / 144f, SPARK_V1 = 139f / 144f;

    static final double RANGE = 96.0;

    /** Own buffer for the overlay quads, flushed at the end of each pass. */
    private static final MultiBufferSource.BufferSource BUFFER =
            MultiBufferSource.m_109898_(
                    new BufferBuilder(64 * 1024));

    /** Entities currently scaled by begin; popped again in end. */
    private static final ArrayDeque<Entity> SCALED = new ArrayDeque<>();

    /** Size multiplier for the living-entity hooks below, or null when unscaled. */
    static Float scale(Entity e) {
        Float s = Elites.SCALES.get(e.m_19879_());
        // Zero, negative and exactly 1 are treated as no scale, so begin never pushes a pose for
        // them and lift returns 1.
        return (s == null || s <= 0f || s == 1f) ? null : s;
    }

    /** 1 for normal entities; multiplier for sized ones. */
    static float lift(Entity e) {
        Float s = scale(e);
        return s == null ? 1f : s;
    }

    public static void begin(Entity e, PoseStack pose) {
        Float s = scale(e);
        if (s == null) return;
        pose.m_85836_();
        pose.m_85841_(s, s, s);
        SCALED.push(e);
    }

    public static void end(Entity e, PoseStack pose) {
        if (!SCALED.isEmpty() && SCALED.peek() == e) {
            SCALED.pop();
            // Pops only when this entity is on top, so an end call for an entity begin never
            // scaled leaves the stack and the pose untouched.
            pose.m_85849_();
        }
    }

    /** Undo entity scale for titles and labels so they stay a readable size. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void nameTag(RenderNameTagEvent e) {
        // Only an entity whose scale is still pushed gets corrected; unscaled entities and tags
        // drawn outside begin/end pass through.
        if (SCALED.isEmpty() || SCALED.peek() != e.getEntity()) return;
        float s = lift(e.getEntity());
        // Multiplies by the inverse of the begin scale, so the tag renders at normal size. For s =
        // 2 this scales by 0.5.
        e.getPoseStack().m_85841_(1f / s, 1f / s, 1f / s);
        // Shifts the tag up by half the extra size so it clears the enlarged body. For s = 2 it
        // moves up 0.5.
        e.getPoseStack().m_252880_(0, 0.5f * (s - 1f), 0);
    }

    @SubscribeEvent
    public static void overlay(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.m_91087_();
        // Counters reset every frame.
        marks = 0;
        bars = 0;
        auras = 0;
        if (mc.f_91073_ == null) return;
        // Skips the entity walk entirely when no mob is tracked as a raider or an elite.
        if (RaidTypes.RAIDERS.isEmpty() && Elites.KINDS.isEmpty()) return;
        Vec3 cam = e.getCamera().m_90583_();
        float pt = e.getPartialTick();
        PoseStack pose = e.getPoseStack();
        Frustum frustum = e.getFrustum();
        EntityRenderDispatcher dispatch = mc.m_91290_();
        Quaternionf camRot = dispatch.m_253208_();
        for (Entity ent : mc.f_91073_.m_104735_()) {
            if (!(ent instanceof LivingEntity mob) || !mob.m_6084_() || mob.m_20145_()) continue;
            // A mob can be both a raider and an elite.
            int id = mob.m_19879_();
            boolean raider = RaidTypes.RAIDERS.contains(id);
            Integer code = Elites.KINDS.get(id);
            if (!raider && code == null) continue;
            // Compares squared distances, avoiding a square root per entity. RANGE 96 gives a
            // limit of 9216.
            if (mob.m_20238_(cam) > RANGE * RANGE) continue;
            // The bounding box is widened, 4 blocks vertically, so the bar, marker and canopy
            // above the head stay visible while the body is just off screen.
            if (frustum != null && !frustum.m_113029_(mob.m_6921_().m_82377_(1.0, 4.0, 1.0))) continue;

            // Tick age plus partial tick drives the animations.
            float now = mob.f_19797_ + pt;
            float h = mob.m_20206_();
            // Height offsets follow the visual scale.
            float lift = lift(mob);
            // Raiders still in the air under a chute get a canopy above them.
            boolean chute = RaidTypes.CHUTED.contains(id) && !mob.m_20096_();
            pose.m_85836_();
            // Interpolates between the previous and current tick positions and subtracts the
            // camera, since the pose is camera-relative in this stage.
            pose.m_85837_(Mth.m_14139_(pt, mob.f_19854_, mob.m_20185_()) - cam.f_82479_,
                    Mth.m_14139_(pt, mob.f_19855_, mob.m_20186_()) - cam.f_82480_,
                    Mth.m_14139_(pt, mob.f_19856_, mob.m_20189_()) - cam.f_82481_);
            if (chute) {
                pose.m_85836_();
                // Canopy anchored at 80% of the hitbox height before the mark is drawn.
                pose.m_85837_(0, h * 0.8, 0);
                SupportClient.ParcelRenderer.canopy(pose, BUFFER, dispatch.m_114394_(mob, pt), now,
                        SupportClient.TrooperChutes.RED);
                pose.m_85849_();
            }
            if (code != null) {
                // Ground rings and rising sparks.
                aura(pose, mob, now, code);
                // Health bar above the head.
                bar(pose, mob, h + 0.56f * lift, camRot);
                auras++;
                bars++;
            }
            if (raider) {
                SupportClient.TrooperChutes.mark(pose, BUFFER, mob,
                        chute ? h + 3.6f : h + (code != null ? 0.8f : 0.75f) * lift, now, camRot);
                marks++;
            }
            pose.m_85849_();
        }
        // Flushes every quad queued into the shared buffer this frame in one pass; nothing is
        // drawn before this point.
        BUFFER.m_109911_();
    }

    // Number of overlays drawn in the last frame.
    static int auras, bars, marks;

    /** Counter-rotating ground rings plus sparks spiraling up the body. */
    static void aura(PoseStack pose, LivingEntity mob, float now, int kind) {
        // Ring radius never drops below 0.7, so small mobs still show a visible ring.
        float r = Math.max(0.7f, mob.m_20205_() * 0.85f);
        // Alpha swings between 0.5 and 1.0 of 255, about 127 to 255.
        int a = (int) (255 * (0.75f + 0.25f * Mth.m_14031_(now * 0.15f)));   // slow breath
        VertexConsumer vb = BUFFER.m_6299_(RenderType.m_110488_(ring(kind)));

        // Counter-rotating rings on the ground.
        pose.m_85836_();
        pose.m_85837_(0, 0.03, 0);
        pose.m_252781_(Axis.f_252436_.m_252977_(now * 3f));
        flat(pose, vb, r, a);
        // Applied on top of the first rotation, so the second ring's net spin is -2 degrees per
        // tick against the first ring's 3.
        pose.m_252781_(Axis.f_252436_.m_252977_(-now * 5f));
        // Second ring pulses between 1.05 and 1.25 of the radius at half the brightness.
        flat(pose, vb, r * (1.15f + 0.1f * Mth.m_14031_(now * 0.1f)), a / 2);
        pose.m_85849_();

        // Sparks drifting up the body in a slow spiral.
        for (int i = 0; i < 4; i++) {
            // Each spark loops bottom to top every 50 ticks, and the four are staggered a quarter
            // cycle apart.
            float t = (now * 0.02f + i * 0.25f) % 1f;
            float ang = i * 1.57f + now * 0.03f;
            // Sparks shrink from 0.08 at the bottom to 0.02 at the top.
            float size = 0.06f * (1 - t) + 0.02f;
            pose.m_85836_();
            pose.m_252880_(
                    Mth.m_14089_(ang) * r * 0.9f,
                    t * Math.max(1.2f, mob.m_20206_() * 0.8f),
                    Mth.m_14031_(ang) * r * 0.9f);
            // Billboards each spark toward the camera.
            pose.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_());
            quad(pose, vb, -size, -size, size, size, 0.4f, SPARK_V0, 0.6f, SPARK_V1, 255, 255);
            pose.m_85849_();
        }
    }

    /** Flat ring quad on the ground, visible from above and below. */
    static void flat(PoseStack pose, VertexConsumer vb, float r, int a) {
        var mtx = pose.m_85850_().m_252922_();
        var nrm = pose.m_85850_().m_252943_();
        int lt = SupportClient.FULL_BRIGHT;
        // x, z, u, v per corner.
        int c = a;
        // v stops at RING_V so the spark strip below the ring on the sheet is not sampled.
        float[][] k = {{-r, -r, 0, 0}, {-r, r, 0, RING_V}, {r, r, 1, RING_V}, {r, -r, 1, 0}};
        for (var p : k) {
            vb.m_252986_(mtx, p[0], 0, p[1]).m_6122_(c, c, c, 255).m_7421_(p[2], p[3]).m_86008_(OverlayTexture.f_118083_).m_85969_(lt).m_252939_(nrm, 0, 1, 0).m_5752_();
        }
        // Repeats the corners in reverse winding with a downward normal, so the ring is not culled
        // when seen from below.
        for (int p = 3; p >= 0; p--) {
            var k2 = k[p];
            vb.m_252986_(mtx, k2[0], 0, k2[1]).m_6122_(c, c, c, 255).m_7421_(k2[2], k2[3]).m_86008_(OverlayTexture.f_118083_).m_85969_(lt).m_252939_(nrm, 0, -1, 0).m_5752_();
        }
    }

    static void bar(PoseStack pose, LivingEntity mob, float y, Quaternionf camRot) {
        // Width follows the mob's hitbox width, clamped to 0.9–2.4.
        float w = Mth.m_14036_(mob.m_20205_() * 0.8f, 0.9f, 2.4f);
        float h = 0.09f;
        float x0 = -w / 2, x1 = w / 2;
        // Max health is floored at 1 to avoid dividing by zero, and the fraction is clamped to
        // 0–1.
        float frac = Mth.m_14036_(mob.m_21223_() / Math.max(1f, mob.m_21233_()), 0f, 1f);
        pose.m_85836_();
        pose.m_252880_(0, y, 0);
        // Face the camera.
        pose.m_252781_(camRot);
        // Track drawn slightly larger than the fill, as a rim.
        quad(pose, BUFFER.m_6299_(RenderType.m_110458_(TRACK)), x0 - 0.03f, -0.03f, x1 + 0.03f, h + 0.03f, 0, 0, 1, 1, 255, 255);
        // The small offset keeps the fill from z-fighting with the track.
        pose.m_85837_(0, 0, -0.002);   // keep the fill in front of the track
        if (frac > 0f) {
            // u runs to frac so the fill texture is cropped rather than squeezed.
            quad(pose, BUFFER.m_6299_(RenderType.m_110458_(FILL)), x0, 0, x0 + w * frac, h, 0, 0, frac, 1, 255, 255);
        }
        pose.m_85849_();
    }

    static void quad(PoseStack pose, VertexConsumer vb, float x0, float y0, float x1, float y1, float u0, float v0, float u1, float v1, int c, int a) {
        var mtx = pose.m_85850_().m_252922_();
        var nrm = pose.m_85850_().m_252943_();
        int lt = SupportClient.FULL_BRIGHT;   // full bright
        // v1 is at the bottom edge and v0 at the top, so the texture is upright in y-up space.
        vb.m_252986_(mtx, x0, y0, 0).m_6122_(c, c, c, a).m_7421_(u0, v1).m_86008_(OverlayTexture.f_118083_).m_85969_(lt).m_252939_(nrm, 0, 0, 1).m_5752_();
        vb.m_252986_(mtx, x1, y0, 0).m_6122_(c, c, c, a).m_7421_(u1, v1).m_86008_(OverlayTexture.f_118083_).m_85969_(lt).m_252939_(nrm, 0, 0, 1).m_5752_();
        vb.m_252986_(mtx, x1, y1, 0).m_6122_(c, c, c, a).m_7421_(u1, v0).m_86008_(OverlayTexture.f_118083_).m_85969_(lt).m_252939_(nrm, 0, 0, 1).m_5752_();
        vb.m_252986_(mtx, x0, y1, 0).m_6122_(c, c, c, a).m_7421_(u0, v0).m_86008_(OverlayTexture.f_118083_).m_85969_(lt).m_252939_(nrm, 0, 0, 1).m_5752_();
    }
}
