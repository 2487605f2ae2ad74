// Stand-in for Minecraft's DoubleBlockHalf: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

/** Upper or lower half of a two-high block. */
public enum DoubleBlockHalf implements net.minecraft.util.StringRepresentable {
    UPPER("upper"),
    LOWER("lower");

    private final String name;

    DoubleBlockHalf(String name) { this.name = name; }

    /** getSerializedName. */
    @Override
    public String m_7912_() { return name; }

    @Override
    public String toString() { return name; }
}
