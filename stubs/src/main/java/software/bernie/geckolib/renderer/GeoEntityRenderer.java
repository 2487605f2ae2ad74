// Stand-in for GeckoLib's GeoEntityRenderer: only the members this mod calls.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Renders a GeckoLib entity. Rendering runs the entity's animation controllers for the frame;
 * drawing itself does nothing here.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected T animatable;

    public GeoEntityRenderer(EntityRendererProvider.Context renderManager, GeoModel<T> model) {
        super(renderManager);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public T getAnimatable() {
        return animatable;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    public List<GeoRenderLayer<T>> getRenderLayers() {
        return Collections.unmodifiableList(renderLayers);
    }

    /** getTextureLocation: the model's texture. */
    public ResourceLocation m_5478_(T animatable) {
        return model.getTextureResource(animatable);
    }

    /** render: runs the entity's controllers for this frame; it counts as moving when it moves sideways. */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        this.animatable = entity;
        boolean moving = entity.m_20184_().m_165925_() > 1.0E-6;
        AnimatableManager<T> manager = entity.getAnimatableInstanceCache().getManagerForId(entity.m_19879_());
        // Limb swing values are fixed at 0 in this stub, unlike GeckoLib, which takes them from
        // the entity's walk animation.
        AnimationState<T> state = new AnimationState<>(entity, 0, 0, partialTick, moving);
        // This stub only runs the controllers and ignores the pose stack, buffers and added
        // layers, unlike GeckoLib, which draws the model and every layer.
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(state);
        }
        this.animatable = null;
    }
}
