// Stand-in for GeckoLib's AutoGlowingGeoLayer: only the members this mod calls.
package software.bernie.geckolib.renderer.layer;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

/** Draws the model again, full bright, with the texture's {@code _glowmask} variant. */
public class AutoGlowingGeoLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {
    /**
     * This stub draws nothing; GeckoLib renders the glow pass.
     */
    public AutoGlowingGeoLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    /** The glow mask texture: the model's texture with {@code _glowmask} before {@code .png}. */
    public ResourceLocation getTextureResource(T animatable) {
        ResourceLocation base = getGeoModel().getTextureResource(animatable);
        String path = base.m_135815_();
        String mask = path.endsWith(".png") ? path.substring(0, path.length() - 4) + "_glowmask.png" : path + "_glowmask";
        return new ResourceLocation(base.m_135827_(), mask);
    }
}
