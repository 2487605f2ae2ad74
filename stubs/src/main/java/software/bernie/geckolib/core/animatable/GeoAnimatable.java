// Stand-in for GeckoLib's GeoAnimatable: only the members this mod calls.
package software.bernie.geckolib.core.animatable;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;

/** Something GeckoLib animates: it registers its controllers and keeps an instance cache. */
public interface GeoAnimatable {
    /** Adds this animatable's animation controllers. */
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    /** The cache holding this animatable's managers; create it once with GeckoLibUtil. */
    AnimatableInstanceCache getAnimatableInstanceCache();
}
