// Stand-in for Minecraft's Half: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

/** Top or bottom half. */
public enum Half implements net.minecraft.util.StringRepresentable {
    TOP("top"),
    BOTTOM("bottom");

    private final String name;

    Half(String name) { this.name = name; }

    /** getSerializedName. */
    @Override
    public String m_7912_() { return name; }

    @Override
    public String toString() { return name; }
}
