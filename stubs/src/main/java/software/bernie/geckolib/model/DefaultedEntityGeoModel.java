// Stand-in for GeckoLib's DefaultedEntityGeoModel: only the members this mod calls.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

/**
 * An entity model whose files follow GeckoLib's layout for an asset path {@code ns:path}:
 * {@code geo/entity/path.geo.json}, {@code textures/entity/path.png},
 * {@code animations/entity/path.animation.json}.
 */
public class DefaultedEntityGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation model;
    private final ResourceLocation texture;
    private final ResourceLocation animation;
    private final boolean turnsHead;

    public DefaultedEntityGeoModel(ResourceLocation assetSubpath) {
        this(assetSubpath, false);
    }

    /** With {@code turnsHead}, the model's head bone follows where the entity looks. */
    public DefaultedEntityGeoModel(ResourceLocation assetSubpath, boolean turnsHead) {
        String ns = assetSubpath.m_135827_();
        String path = assetSubpath.m_135815_();
        this.model = new ResourceLocation(ns, "geo/entity/" + path + ".geo.json");
        this.texture = new ResourceLocation(ns, "textures/entity/" + path + ".png");
        this.animation = new ResourceLocation(ns, "animations/entity/" + path + ".animation.json");
        // Only stored in this stub; GeckoLib's model turns the head bone each frame from it.
        this.turnsHead = turnsHead;
    }

    public boolean turnsHead() {
        return turnsHead;
    }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return model;
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return texture;
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return animation;
    }
}
