// Stand-in for GeckoLib's InstancedAnimatableInstanceCache: the cache GeckoLibUtil makes for entities.
package software.bernie.geckolib.core.animatable.instance;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

/** A cache for one animatable instance: a single manager, whatever the id asked for. */
public class InstancedAnimatableInstanceCache extends AnimatableInstanceCache {
    private AnimatableManager<?> manager;

    public InstancedAnimatableInstanceCache(GeoAnimatable animatable) {
        super(animatable);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId) {
        if (manager == null) manager = new AnimatableManager<>(animatable);
        return (AnimatableManager<T>) manager;
    }
}
