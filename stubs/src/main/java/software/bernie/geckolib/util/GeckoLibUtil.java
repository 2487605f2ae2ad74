// Stand-in for GeckoLib's GeckoLibUtil: only the members this mod calls.
package software.bernie.geckolib.util;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animatable.instance.InstancedAnimatableInstanceCache;

/** GeckoLib helpers. */
public final class GeckoLibUtil {
    private GeckoLibUtil() {}

    /** A new instance cache for the animatable. */
    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        // Always instanced here; GeckoLib may return a singleton cache.
        return new InstancedAnimatableInstanceCache(animatable);
    }
}
