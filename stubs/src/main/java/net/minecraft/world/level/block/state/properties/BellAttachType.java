// Stand-in for Minecraft's BellAttachType: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

/** How a bell hangs. */
public enum BellAttachType implements net.minecraft.util.StringRepresentable {
    FLOOR("floor"),
    CEILING("ceiling"),
    SINGLE_WALL("single_wall"),
    DOUBLE_WALL("double_wall");

    private final String name;

    BellAttachType(String name) { this.name = name; }

    /** getSerializedName. */
    @Override
    public String m_7912_() { return name; }

    @Override
    public String toString() { return name; }
}
