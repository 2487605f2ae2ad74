package dev.obdevel.beacon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client side of the Supply Catapult: the three part models (frame, arm, payload) and the
 * block-entity and thrown-supply renderers. */
@Mod.EventBusSubscriber(modid = "eternal_defense", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CatapultClient {

    private CatapultClient() {
    }

    static final ResourceLocation FRAME = new ResourceLocation("eternal_defense", "block/supply_catapult_frame");
    static final ResourceLocation ARM = new ResourceLocation("eternal_defense", "block/supply_catapult_arm");
    static final ResourceLocation PAYLOAD = new ResourceLocation("eternal_defense", "block/supply_catapult_payload");

    /** The arm pivot, in model pixels. */
    static final float PIVOT_X = 8f, PIVOT_Y = 11f, PIVOT_Z = 6f;

    /** The payload box's centre, in model pixels; a thrown supply tumbles about it. */
    static final float BOX_X = 8f, BOX_Y = 15.55f, BOX_Z = 24f;

    @SubscribeEvent
    public static void models(ModelEvent.RegisterAdditional e) {
        // These models are never placed in a blockstate, so they must be registered here to be
        // baked and loadable by name.
        e.register(FRAME);
        e.register(ARM);
        e.register(PAYLOAD);
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
        e.registerBlockEntityRenderer(ObdeVel.CATAPULT_ENTITY.get(), CatapultRenderer::new);
        e.registerEntityRenderer(ObdeVel.THROWN_SUPPLY.get(), ThrownRenderer::new);
    }

    static final class CatapultRenderer implements BlockEntityRenderer<SupplyCatapult.CatapultEntity> {

        CatapultRenderer(BlockEntityRendererProvider.Context ctx) {
        }

        @Override
        public void m_6922_(SupplyCatapult.CatapultEntity be, float partial, PoseStack pose,
                           MultiBufferSource buffer, int light, int overlay) {
            // Aim: the frame turns about the block's vertical centre line.
            float yaw = Mth.m_14179_(partial, be.prevYaw, be.yaw);
            pose.m_85836_();
            // Moving to the block centre before rotating and back afterwards makes the yaw turn
            // about the vertical centre line, not the block corner.
            pose.m_85837_(0.5, 0, 0.5);
            pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
            pose.m_85837_(-0.5, 0, -0.5);
            SupportClient.draw(pose, buffer, RenderType.m_110463_(), FRAME, light, overlay);

            // The arm swings about its pivot, on top of the aim turn.
            pose.m_252880_(0.5f, PIVOT_Y / 16f, PIVOT_Z / 16f);
            pose.m_252781_(Axis.f_252529_.m_252977_(be.armAngle(partial)));
            pose.m_252880_(-0.5f, -PIVOT_Y / 16f, -PIVOT_Z / 16f);
            SupportClient.draw(pose, buffer, RenderType.m_110463_(), ARM, light, overlay);

            // The payload rides the arm while it is shown.
            if (be.payloadShown()) {
                // The payload is drawn inside the arm's transform, so it follows the arm's swing.
                SupportClient.draw(pose, buffer, RenderType.m_110463_(), PAYLOAD, light, overlay);
            }
            pose.m_85849_();
        }

        @Override
        public boolean m_5932_(SupplyCatapult.CatapultEntity be) {
            // Returning false keeps normal view culling; the throw arc is drawn by the separate
            // entity, not by this renderer.
            return false;
        }
    }

    /** A supply in flight: the payload model tumbling about its own centre. */
    static final class ThrownRenderer extends EntityRenderer<SupplyCatapult.ThrownSupply> {

        ThrownRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public void m_7392_(SupplyCatapult.ThrownSupply e, float yaw, float partial, PoseStack pose,
                           MultiBufferSource buffer, int light) {
            pose.m_85836_();
            // Lift the tumbling payload slightly above the entity's position.
            pose.m_85837_(0, 0.2, 0);
            // The payload tumbles at -9 degrees per tick, using the partial tick so the motion
            // stays smooth between ticks.
            pose.m_252781_(Axis.f_252529_.m_252977_((e.life + partial) * -9f));
            // Shifting by minus the box centre (BOX_X, BOX_Y, BOX_Z over 16) puts the payload's
            // centre on the entity, so it tumbles in place.
            pose.m_252880_(-BOX_X / 16f, -BOX_Y / 16f, -BOX_Z / 16f);
            SupportClient.draw(pose, buffer, RenderType.m_110463_(), PAYLOAD, light, OverlayTexture.f_118083_);
            pose.m_85849_();
            super.m_7392_(e, yaw, partial, pose, buffer, light);
        }

        @Override
        public ResourceLocation m_5478_(SupplyCatapult.ThrownSupply e) {
            // The block atlas is returned because the payload is drawn from baked block models.
            return TextureAtlas.f_118259_;
        }
    }
}
