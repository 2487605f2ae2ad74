// Stand-in for GeckoLib's PlayState: only the members this mod calls.
package software.bernie.geckolib.core.object;

/** Whether a controller keeps playing its animation. */
public enum PlayState {
    CONTINUE, STOP
}
