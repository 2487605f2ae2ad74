// Stand-in for GeckoLib's GeoRenderLayer: only the members this mod calls.
package software.bernie.geckolib.renderer.layer;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;

/** An extra pass drawn over a GeckoLib renderer's model. */
public abstract class GeoRenderLayer<T extends GeoAnimatable> {
    protected final GeoRenderer<T> renderer;

    public GeoRenderLayer(GeoRenderer<T> entityRendererIn) {
        this.renderer = entityRendererIn;
    }

    public GeoRenderer<T> getRenderer() {
        return renderer;
    }

    public GeoModel<T> getGeoModel() {
        return renderer.getGeoModel();
    }
}
