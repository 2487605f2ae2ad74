// Stand-in for Minecraft's SlabType: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

/** Which part of a block a slab fills. */
public enum SlabType implements net.minecraft.util.StringRepresentable {
    TOP("top"),
    BOTTOM("bottom"),
    DOUBLE("double");

    private final String name;

    SlabType(String name) { this.name = name; }

    /** getSerializedName. */
    @Override
    public String m_7912_() { return name; }

    @Override
    public String toString() { return name; }
}
