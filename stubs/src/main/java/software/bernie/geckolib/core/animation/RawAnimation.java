// Stand-in for GeckoLib's RawAnimation: only the members this mod calls.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A sequence of named animations to play, each once or looping. */
public final class RawAnimation {
    /** One step of the sequence. */
    public record Stage(String animationName, boolean loop) {}

    private final List<Stage> animationList = new ArrayList<>();

    private RawAnimation() {}

    /** An empty sequence to build on. */
    public static RawAnimation begin() {
        return new RawAnimation();
    }

    /** Adds an animation played once. */
    public RawAnimation thenPlay(String animationName) {
        animationList.add(new Stage(animationName, false));
        return this;
    }

    /** Adds an animation that loops. */
    public RawAnimation thenLoop(String animationName) {
        animationList.add(new Stage(animationName, true));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return Collections.unmodifiableList(animationList);
    }

    @Override
    public String toString() {
        return "RawAnimation" + animationList;
    }
}
