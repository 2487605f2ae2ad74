// Stand-in for Minecraft's StringRepresentable: only the members this mod calls.
package net.minecraft.util;

/** A value with a name for saving. */
public interface StringRepresentable {
    /** getSerializedName. */
    String m_7912_();
}
