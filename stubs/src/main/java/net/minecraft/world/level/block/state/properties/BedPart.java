// Stand-in for Minecraft's BedPart: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

/** Head or foot of a bed. */
public enum BedPart implements net.minecraft.util.StringRepresentable {
    HEAD("head"),
    FOOT("foot");

    private final String name;

    BedPart(String name) { this.name = name; }

    /** getSerializedName. */
    @Override
    public String m_7912_() { return name; }

    @Override
    public String toString() { return name; }
}
