// Stand-in for Minecraft's Input: only the members this mod calls.
package net.minecraft.client.player;

/** The movement input of the local player. */
public class Input {
    /** leftImpulse. */
    public float f_108566_;
    /** forwardImpulse. */
    public float f_108567_;
    /** up. */
    public boolean f_108568_;
    /** down. */
    public boolean f_108569_;
    /** left. */
    public boolean f_108570_;
    /** right. */
    public boolean f_108571_;
    /** jumping. */
    public boolean f_108572_;
    /** shiftKeyDown. */
    public boolean f_108573_;

    public Input() {
    }
}
