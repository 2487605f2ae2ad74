// Stand-in for Minecraft's Options: only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** The game options the mod reads: the HUD switch, field of view and key bindings. */
public class Options {
    /** hideGui. */
    public boolean f_92062_;
    /** keyUse: right mouse button. */
    public final KeyMapping f_92095_ = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    /** keyShift: left shift. */
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, 340, "key.categories.movement");
    /** keyMappings: every binding. */
    public KeyMapping[] f_92059_ = {f_92095_, f_92090_};
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    /** fov. */
    public OptionInstance<Integer> m_231837_() {
        return fov;
    }
}
