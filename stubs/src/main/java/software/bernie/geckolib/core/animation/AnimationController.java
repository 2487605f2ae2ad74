// Stand-in for GeckoLib's AnimationController: only the members this mod calls.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Picks an animatable's animation each frame through its handler, or plays a triggered one. A
 * triggered animation plays until {@link #stopTriggeredAnimation()} or the next trigger.
 */
public class AnimationController<T extends GeoAnimatable> {
    /** Chooses the animation for a frame. */
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    protected final T animatable;
    protected final String name;
    protected final int transitionLength;
    protected final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new LinkedHashMap<>();
    private RawAnimation currentRawAnimation;
    private RawAnimation triggeredAnimation;
    private boolean playing;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    /** Registers an animation this controller can be triggered to play by name. */
    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    /** Plays the triggerable animation of that name; false when there is none. */
    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) return false;
        triggeredAnimation = animation;
        currentRawAnimation = animation;
        playing = true;
        return true;
    }

    public void stopTriggeredAnimation() {
        triggeredAnimation = null;
    }

    public void setAnimation(RawAnimation animation) {
        currentRawAnimation = animation;
    }

    /** Runs one frame: a triggered animation keeps playing, otherwise the handler decides. */
    public PlayState process(AnimationState<T> state) {
        // A triggered animation here lasts until stopped or replaced, unlike GeckoLib, which
        // clears it once it has finished playing.
        if (triggeredAnimation != null) {
            currentRawAnimation = triggeredAnimation;
            playing = true;
            return PlayState.CONTINUE;
        }
        PlayState result = stateHandler.handle(state.withController(this));
        playing = result == PlayState.CONTINUE;
        if (!playing) currentRawAnimation = null;
        return result;
    }

    public String getName() { return name; }

    public T getAnimatable() { return animatable; }

    public int getTransitionLength() { return transitionLength; }

    public RawAnimation getCurrentRawAnimation() { return currentRawAnimation; }

    public RawAnimation getTriggeredAnimation() { return triggeredAnimation; }

    public boolean isPlayingTriggeredAnimation() { return triggeredAnimation != null; }

    public boolean isPlaying() { return playing; }
}
