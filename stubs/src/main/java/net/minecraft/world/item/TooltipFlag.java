// Stand-in for Minecraft's TooltipFlag: only the members this mod calls.
package net.minecraft.world.item;

/** Whether tooltips show advanced details. */
public interface TooltipFlag {
    /** The plain (normal) flag. */
    TooltipFlag f_256752_ = () -> false;
    /** The advanced flag. */
    TooltipFlag f_256730_ = () -> true;

    /** isAdvanced. */
    boolean m_7050_();
}
