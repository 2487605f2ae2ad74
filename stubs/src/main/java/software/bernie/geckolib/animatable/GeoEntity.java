// Stand-in for GeckoLib's GeoEntity: only the members this mod calls.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

/** An animated entity. Must be implemented by an {@link net.minecraft.world.entity.Entity}. */
public interface GeoEntity extends GeoAnimatable {
    /**
     * Starts a triggerable animation on this entity's controller ({@code null}: any controller
     * that has it). Client and server share one process here, so it is triggered directly.
     */
    default void triggerAnim(String controllerName, String animName) {
        AnimatableManager<?> manager = getAnimatableInstanceCache()
                .getManagerForId(((net.minecraft.world.entity.Entity) this).m_19879_());
        manager.tryTriggerAnimation(controllerName, animName);
    }
}
