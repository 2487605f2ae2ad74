// Stand-in for GeckoLib's AnimatableManager: only the members this mod calls.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** The animation controllers of one animatable instance, registered when the manager is made. */
public class AnimatableManager<T extends GeoAnimatable> {
    /** Collects the controllers an animatable registers. */
    public static final class ControllerRegistrar {
        private final List<AnimationController<? extends GeoAnimatable>> controllers = new ArrayList<>();

        public ControllerRegistrar add(AnimationController<?>... controllers) {
            Collections.addAll(this.controllers, controllers);
            return this;
        }

        public List<AnimationController<? extends GeoAnimatable>> controllers() {
            return Collections.unmodifiableList(controllers);
        }
    }

    private final Map<String, AnimationController<T>> animationControllers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar();
        animatable.registerControllers(registrar);
        for (AnimationController<?> controller : registrar.controllers) {
            animationControllers.put(controller.getName(), (AnimationController<T>) controller);
        }
    }

    /** The controllers by name, in registration order. */
    public Map<String, AnimationController<T>> getAnimationControllers() {
        return Collections.unmodifiableMap(animationControllers);
    }

    /** Triggers the animation on the named controller, or on the first controller that has it when the name is null. */
    public void tryTriggerAnimation(String controllerName, String animName) {
        for (AnimationController<T> controller : animationControllers.values()) {
            if ((controllerName == null || controllerName.equals(controller.getName()))
                    && controller.tryTriggerAnimation(animName)) {
                return;
            }
        }
    }
}
