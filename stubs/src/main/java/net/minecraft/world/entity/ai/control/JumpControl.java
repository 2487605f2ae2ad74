// Stand-in for Minecraft's JumpControl: only the members this mod calls.
package net.minecraft.world.entity.ai.control;

/** Asks a mob to jump. */
public class JumpControl {
    protected boolean jump;

    public JumpControl(net.minecraft.world.entity.Mob mob) { }

    public void m_24901_() { this.jump = true; }
}
