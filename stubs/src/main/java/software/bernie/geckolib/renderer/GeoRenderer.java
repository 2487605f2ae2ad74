// Stand-in for GeckoLib's GeoRenderer: only the members this mod calls.
package software.bernie.geckolib.renderer;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/** A GeckoLib renderer: its model and the animatable being drawn. */
public interface GeoRenderer<T extends GeoAnimatable> {
    GeoModel<T> getGeoModel();

    /** The animatable being drawn; null outside a render call. */
    T getAnimatable();
}
