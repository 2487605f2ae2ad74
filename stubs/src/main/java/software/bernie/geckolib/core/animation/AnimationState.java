// Stand-in for GeckoLib's AnimationState: only the members this mod calls.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/** What a controller's handler sees for one frame: the animatable, its motion, the controller. */
public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final float limbSwing;
    private final float limbSwingAmount;
    private final float partialTick;
    private final boolean isMoving;
    private AnimationController<T> controller;

    public AnimationState(T animatable, float limbSwing, float limbSwingAmount, float partialTick, boolean isMoving) {
        this.animatable = animatable;
        this.limbSwing = limbSwing;
        this.limbSwingAmount = limbSwingAmount;
        this.partialTick = partialTick;
        this.isMoving = isMoving;
    }

    public T getAnimatable() { return animatable; }

    public float getLimbSwing() { return limbSwing; }

    public float getLimbSwingAmount() { return limbSwingAmount; }

    public float getPartialTick() { return partialTick; }

    public boolean isMoving() { return isMoving; }

    public AnimationController<T> getController() { return controller; }

    public AnimationState<T> withController(AnimationController<T> controller) {
        this.controller = controller;
        return this;
    }

    /** Sets the controller's animation. */
    public void setAnimation(RawAnimation animation) {
        // Without a controller this stub does nothing, unlike GeckoLib, which calls the controller
        // directly.
        if (controller != null) controller.setAnimation(animation);
    }

    /** Sets the controller's animation and keeps playing. */
    public PlayState setAndContinue(RawAnimation animation) {
        setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
