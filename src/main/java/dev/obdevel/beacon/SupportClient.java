package dev.obdevel.beacon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * The client side of support: the shared way to draw a loose baked model (plain, tinted, or a
 * portal disc), and the renderers of parcels, flares, ordnance and the support cannon, with the
 * models they draw.
 */
@Mod.EventBusSubscriber(modid = "eternal_defense", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SupportClient {
    private SupportClient() {}

    /** The support and heavy-cannon shell. */
    static final ResourceLocation SHELL = model("support_shell");
    /** The support bomb. */
    static final ResourceLocation BOMB = model("support_bomb");
    /** The parcel crate. */
    static final ResourceLocation PARCEL = model("support_parcel");
    /** A chute canopy, drawn white and tinted. */
    static final ResourceLocation CHUTE = model("support_chute");
    /** A planted flare, drawn white and tinted with its call's colour. */
    static final ResourceLocation FLARE = model("support_flare");

    /** Full-bright packed light. */
    static final int FULL_BRIGHT = 15728880;

    /** A loose block model of the mod, {@code eternal_defense:block/<name>}. */
    private static ResourceLocation model(String name) {
        return new ResourceLocation("eternal_defense", "block/" + name);
    }

    /** Registers the loose models to be baked. */
    @SubscribeEvent
    public static void models(ModelEvent.RegisterAdditional e) {
        // None of these stands in a blockstate, so each is registered to be baked by name.
        e.register(SHELL);
        // A model left out of this list is not baked, so drawing it later finds no baked model
        // under its name.
        e.register(BOMB);
        e.register(PARCEL);
        e.register(CHUTE);
        e.register(FLARE);
    }

    /** Registers the parcel, flare, ordnance and cannon renderers. */
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
        e.registerEntityRenderer(ObdeVel.PARCEL.get(), ParcelRenderer::new);
        e.registerEntityRenderer(ObdeVel.FLARE.get(), FlareRenderer::new);
        e.registerEntityRenderer(ObdeVel.ORDNANCE.get(), OrdnanceRenderer::new);
        e.registerBlockEntityRenderer(ObdeVel.SUPPORT_CANNON_ENTITY.get(), CannonRenderer::new);
    }

    // ---- drawing -----------------------------------------------------------------

    /** Draws the baked model {@code model} at the pose, untinted. */
    static void draw(PoseStack pose, MultiBufferSource buffer, RenderType type, ResourceLocation model,
                     int light, int overlay) {
        // A tint of 1 in every channel keeps the model's own colours.
        drawTinted(pose, buffer, type, model, light, overlay, 1f, 1f, 1f);
    }

    /** Draws the baked model {@code model} at the pose, its colour multiplied by (r, g, b), each 0 to 1. */
    static void drawTinted(PoseStack pose, MultiBufferSource buffer, RenderType type, ResourceLocation model,
                           int light, int overlay, float r, float g, float b) {
        Minecraft mc = Minecraft.m_91087_();
        BakedModel baked = mc.m_91304_().getModel(model);
        // The model stands in no blockstate, so no state is passed.
        mc.m_91289_().m_110937_().renderModel(pose.m_85850_(), buffer.m_6299_(type), null, baked,
                r, g, b, light, overlay, ModelData.EMPTY, type);
    }

    /**
     * A portal disc of unit diameter at the pose, turned to face the camera: a glowing core and
     * three swirling arms turning {@code spin} degrees a tick, in the colour (r, g, b) with alpha
     * {@code a} at the core, fading outward.
     */
    static void drawPortal(PoseStack pose, MultiBufferSource buffer, EntityRenderDispatcher dispatcher,
                           float time, float spin, int r, int g, int b, int a) {
        pose.m_85836_();
        // The disc faces the camera first. The next rotation then spins it within its own plane,
        // time * spin degrees.
        pose.m_252781_(dispatcher.m_253208_());
        pose.m_252781_(Axis.f_252403_.m_252977_(time * spin));
        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110502_());
        // 24 segments split evenly into three arms of 8. A count not divisible by 3 would give
        // arms of unequal length.
        int seg = 24;
        for (int i = 0; i < seg; i++) {
            double a0 = i * 2 * Math.PI / seg, a1 = (i + 1) * 2 * Math.PI / seg;
            // The core: a fan from the centre, fully opaque there and half at its rim.
            quad(vc, m, 0, 0, 0, 0, (float) Math.cos(a0) * 0.25f, (float) Math.sin(a0) * 0.25f,
                    (float) Math.cos(a1) * 0.25f, (float) Math.sin(a1) * 0.25f, r, g, b, a, a / 2);
            // The arms: each third of the ring is bright at its leading edge and fades behind it.
            float fade = (i % (seg / 3)) / (float) (seg / 3);
            // For a = 200, segment 0 of an arm gets edge 100 and segment 7 gets 12. Segment 8
            // starts the next arm bright again, at 120 degrees.
            int edge = (int) (a / 2 * (1 - fade));
            quad(vc, m, (float) Math.cos(a0) * 0.25f, (float) Math.sin(a0) * 0.25f,
                    (float) Math.cos(a1) * 0.25f, (float) Math.sin(a1) * 0.25f,
                    (float) Math.cos(a1) * 0.5f, (float) Math.sin(a1) * 0.5f,
                    (float) Math.cos(a0) * 0.5f, (float) Math.sin(a0) * 0.5f, r, g, b, edge, 0);
        }
        // Each push in drawPortal is matched by this pop, so the caller's pose comes back
        // unchanged.
        pose.m_85849_();
    }

    /** A flat quad in the pose's XY plane: the first two corners at alpha {@code in}, the others at {@code out}. */
    private static void quad(VertexConsumer vc, Matrix4f m, float x0, float y0, float x1, float y1,
                             float x2, float y2, float x3, float y3, int r, int g, int b, int in, int out) {
        // Corners must run round the quad in order. drawPortal's core passes the centre twice,
        // which turns each of its quads into a triangle.
        vc.m_252986_(m, x0, y0, 0).m_6122_(r, g, b, in).m_5752_();
        vc.m_252986_(m, x1, y1, 0).m_6122_(r, g, b, in).m_5752_();
        vc.m_252986_(m, x2, y2, 0).m_6122_(r, g, b, out).m_5752_();
        vc.m_252986_(m, x3, y3, 0).m_6122_(r, g, b, out).m_5752_();
    }

    // ---- parcels -------------------------------------------------------------------

    /** A parcel: the crate, and its chute while it falls. */
    static final class ParcelRenderer extends EntityRenderer<SupportCrate.ParcelEntity> {
        /** The parcels' chute colour. */
        static final int WHITE = 0xFFFFFF;

        ParcelRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public void m_7392_(SupportCrate.ParcelEntity e, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            pose.m_85836_();
            // The model spans 0 to 1 in x and z, so this shift centres it on the entity.
            pose.m_85837_(-0.5, 0, -0.5);
            draw(pose, buffer, RenderType.m_110463_(), PARCEL, light, OverlayTexture.f_118083_);
            pose.m_85849_();
            if (e.falling()) {
                pose.m_85836_();
                // The canopy rides two blocks above the crate.
                pose.m_85837_(0, 2.0, 0);
                // The tick count plus the partial tick keeps the sway smooth between ticks.
                canopy(pose, buffer, light, e.f_19797_ + partial, WHITE);
                pose.m_85849_();
            }
            super.m_7392_(e, yaw, partial, pose, buffer, light);
        }

        /**
         * A chute canopy centred on the pose, two blocks across, swaying a few degrees with
         * {@code now} (ticks), tinted {@code color} (0xRRGGBB).
         */
        static void canopy(PoseStack pose, MultiBufferSource buffer, int light, float now, int color) {
            pose.m_85836_();
            // Two slow sways on different axes, so the canopy never swings in a plain arc.
            pose.m_252781_(Axis.f_252403_.m_252977_((float) Math.sin(now * 0.09) * 6f));
            // The sine sway repeats about every 70 ticks at ±6 degrees, and the cosine sway about
            // every 90 ticks at ±4 degrees.
            pose.m_252781_(Axis.f_252529_.m_252977_((float) Math.cos(now * 0.07) * 4f));
            // Scaling comes before the shift, so the shift is in scaled units: the canopy spans -1
            // to 1, two blocks centred on the pose.
            pose.m_85841_(2f, 2f, 2f);
            pose.m_85837_(-0.5, 0, -0.5);
            // Each byte is unpacked and divided by 255. WHITE = 0xFFFFFF gives 1, 1, 1, which is
            // no tint.
            drawTinted(pose, buffer, RenderType.m_110463_(), CHUTE, light, OverlayTexture.f_118083_,
                    (color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f, (color & 255) / 255f);
            pose.m_85849_();
        }

        @Override
        public ResourceLocation m_5478_(SupportCrate.ParcelEntity e) {
            return TextureAtlas.f_118259_;
        }
    }

    /** Raiders who come down under chutes: their canopy colour and the marker over their heads. */
    static final class TrooperChutes {
        private TrooperChutes() {}

        /** The raiders' canopy and marker colour (0xRRGGBB). */
        static final int RED = 0xD03A2E;

        /**
         * A raider's marker: a small downward-pointing triangle {@code y} blocks above the mob's
         * feet, facing the camera ({@code camRot}) and bobbing with {@code now}, drawn full-bright
         * in {@link #RED}.
         */
        static void mark(PoseStack pose, MultiBufferSource buffer, LivingEntity mob, float y, float now,
                         Quaternionf camRot) {
            pose.m_85836_();
            // The marker bobs ±0.06 blocks, repeating about every 42 ticks.
            pose.m_85837_(0, y + Math.sin(now * 0.15) * 0.06, 0);
            pose.m_252781_(camRot);
            Matrix4f m = pose.m_85850_().m_252922_();
            // The triangle is 0.36 wide and 0.3 tall, with its point downward, drawn as a quad
            // whose last two corners coincide.
            VertexConsumer vc = buffer.m_6299_(RenderType.m_110502_());
            int r = RED >> 16 & 255, g = RED >> 8 & 255, b = RED & 255;
            // A triangle as a quad with its last two corners together.
            vc.m_252986_(m, -0.18f, 0.2f, 0).m_6122_(r, g, b, 230).m_5752_();
            vc.m_252986_(m, 0.18f, 0.2f, 0).m_6122_(r, g, b, 230).m_5752_();
            vc.m_252986_(m, 0f, -0.1f, 0).m_6122_(r, g, b, 230).m_5752_();
            vc.m_252986_(m, 0f, -0.1f, 0).m_6122_(r, g, b, 230).m_5752_();
            pose.m_85849_();
        }
    }

    // ---- flares, ordnance and the cannon -------------------------------------------

    /** A planted flare: the stick tinted with its call's colour, full-bright as it burns. */
    static final class FlareRenderer extends EntityRenderer<SupportFlares.FlareEntity> {
        FlareRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public void m_7392_(SupportFlares.FlareEntity e, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            SupportCalls.Kind kind = e.kind();
            // Every kind except FIRE reads RadioClient.COLORS at its ordinal, so that array needs
            // an entry for each Kind.
            int c = kind == SupportCalls.Kind.FIRE ? SupportHud.accent(e.type()) : RadioClient.COLORS[kind.ordinal()];
            pose.m_85836_();
            pose.m_85837_(-0.5, 0, -0.5);
            // FULL_BRIGHT is 0xF000F0: light level 15 in both packed halves. It makes the flare
            // glow in the dark, while the parent class still gets the real light.
            drawTinted(pose, buffer, RenderType.m_110463_(), FLARE, FULL_BRIGHT, OverlayTexture.f_118083_,
                    (c >> 16 & 255) / 255f, (c >> 8 & 255) / 255f, (c & 255) / 255f);
            pose.m_85849_();
            super.m_7392_(e, yaw, partial, pose, buffer, light);
        }

        @Override
        public ResourceLocation m_5478_(SupportFlares.FlareEntity e) {
            return TextureAtlas.f_118259_;
        }
    }

    /** Falling ordnance: a shell or a bomb; stars and wells are particles only. */
    static final class OrdnanceRenderer extends EntityRenderer<Ordnance> {
        OrdnanceRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public void m_7392_(Ordnance e, float yaw, float partial, PoseStack pose, MultiBufferSource buffer, int light) {
            int style = e.style();
            if (style == Ordnance.SHELL || style == Ordnance.BOMB) {
                pose.m_85836_();
                // A shell is drawn at the heavy cannon's shell size; a bomb at full size.
                float s = style == Ordnance.SHELL ? 0.55f : 1f;
                // Scaling comes before the shift, so a shell stays centred too, spanning -0.275 to
                // 0.275.
                pose.m_85841_(s, s, s);
                pose.m_85837_(-0.5, 0, -0.5);
                draw(pose, buffer, RenderType.m_110452_(TextureAtlas.f_118259_), style == Ordnance.SHELL ? SHELL : BOMB,
                        light, OverlayTexture.f_118083_);
                pose.m_85849_();
            }
            super.m_7392_(e, yaw, partial, pose, buffer, light);
        }

        @Override
        public ResourceLocation m_5478_(Ordnance e) {
            return TextureAtlas.f_118259_;
        }
    }

    /** The support cannon: the turret turned to its yaw, and its swaying hook. */
    static final class CannonRenderer implements BlockEntityRenderer<SupportCannon.CannonEntity> {
        CannonRenderer(BlockEntityRendererProvider.Context ctx) {
        }

        @Override
        public void m_6922_(SupportCannon.CannonEntity be, float partial, PoseStack pose, MultiBufferSource buffer,
                            int light, int overlay) {
            pose.m_85836_();
            // Yaw 0 points the barrel north; a turn about +Y by the yaw swings it as the case
            // ejection expects (west at 90).
            float yaw = be.yaw(partial);
            // The turn is about the block's centre: shift in by half a block, rotate, then shift
            // back.
            pose.m_85837_(0.5, 0, 0.5);
            pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
            pose.m_85837_(-0.5, 0, -0.5);
            draw(pose, buffer, RenderType.m_110463_(), Animations.TURRET_STATIC, light, overlay);
            // The hook is shaded by the turret's own turn alone, kept on a stack of its own
            // (the hook moves both stacks, so the drawing pose cannot serve twice).
            PoseStack own = new PoseStack();
            // A fresh PoseStack starts at identity, so this one holds the yaw turn alone, with no
            // block position.
            own.m_252781_(Axis.f_252436_.m_252977_(yaw));
            Animations.cannonHook(be, partial, pose, own, buffer, light);
            pose.m_85849_();
        }
    }
}
