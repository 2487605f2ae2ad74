/*
 * Registers the client renderers. Each InfectedRules.Kind gets a GeckoLib renderer whose default
 * model assets come from the kind's id, and the spore projectile uses the thrown-item renderer.
 * Two kind sets choose per-kind options: head turning in the model and an added glowing layer. The
 * renderer also lowers a burrowing Broodmaw into the ground using its synced burrow counter.
 */
package dev.obdevel.beacon;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Subscribed on the mod event bus and loaded on the client dist only.
 */
@Mod.EventBusSubscriber(modid = "eternal_defense", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class InfectedClient {
    private InfectedClient() {}

    /**
     * Kinds in this set get an AutoGlowingGeoLayer on top of the base model.
     */
    static final Set<InfectedRules.Kind> GLOW =
            EnumSet.of(InfectedRules.Kind.HOLLOW_LANTERN,
                    InfectedRules.Kind.SHOTGUN_HUSK, InfectedRules.Kind.BLOAT_MOSQUITO,
                    InfectedRules.Kind.TRI_HOUND, InfectedRules.Kind.FALSE_VILLAGER,
                    InfectedRules.Kind.CARRION_BASTION, InfectedRules.Kind.BASTION_TURTLE,
                    InfectedRules.Kind.BASTION_TURTLE_AT, InfectedRules.Kind.GIANT_RAT,
                    InfectedRules.Kind.PALE_WEB_SPIDER);
    /**
     * Membership is passed as the model's head-turning flag.
     */
    static final Set<InfectedRules.Kind> TURNS_HEAD =
            EnumSet.of(InfectedRules.Kind.BLIGHT_ZOMBIE,
                    InfectedRules.Kind.WHITE_SKELETON, InfectedRules.Kind.SPORE_RUNNER,
                    InfectedRules.Kind.HOLLOW_LANTERN, InfectedRules.Kind.SHOTGUN_HUSK,
                    InfectedRules.Kind.WHITE_ZOMBIE, InfectedRules.Kind.FALSE_VILLAGER,
                    InfectedRules.Kind.CARRION_BASTION, InfectedRules.Kind.SLENDER_PRIEST);

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
        for (InfectedRules.Kind k : InfectedRules.Kind.values()) {
            // k is captured per loop iteration, so each entity type's renderer is built for its
            // own kind.
            e.registerEntityRenderer(InfectedMobs.type(k), ctx -> new Renderer(ctx, k));
        }
        // The raw cast lets the spore entity type be registered with the ThrownItemRenderer
        // constructor reference.
        e.registerEntityRenderer((EntityType) InfectedMobs.SPORE.get(), ThrownItemRenderer::new);
    }

    static final class Renderer extends GeoEntityRenderer<InfectedMob> {
        /**
         * For the shadow below, a width of 4 gives a radius of 2, and a width of 8 would give 4,
         * capped to 3.
         */
        Renderer(EntityRendererProvider.Context ctx, InfectedRules.Kind k) {
            super(ctx, new DefaultedEntityGeoModel<>(
                    new ResourceLocation("eternal_defense", k.id),
                    TURNS_HEAD.contains(k)));
            if (GLOW.contains(k)) addRenderLayer(new AutoGlowingGeoLayer<>(this));
            // Shadow follows the kind's width, capped at 3.
            f_114477_ = Math.min(3.0f, k.width * 0.5f);
        }

        @Override
        public void m_7392_(InfectedMob mob, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffers, int light) {
            // Sunk into the ground while it is still burrowing out.
            float sunk = mob instanceof InfectedBosses.Broodmaw boss && boss.burrow() > 0
                    ? (boss.burrow() - partial) / InfectedRules.BURROW_TICKS * mob.m_20206_() : 0.0f;
            // Push and pop confine the downward shift to this entity. At burrow = BURROW_TICKS the
            // model drops about its full height, and halfway through the countdown it drops half.
            // Subtracting partial lets it rise smoothly between ticks.
            pose.m_85836_();
            if (sunk > 0.0f) pose.m_252880_(0.0f, -sunk, 0.0f);
            super.m_7392_(mob, yaw, partial, pose, buffers, light);
            pose.m_85849_();
        }
    }
}
