// Stand-in for Minecraft's WallSide: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

/** How high a wall side is. */
public enum WallSide implements net.minecraft.util.StringRepresentable {
    NONE("none"),
    LOW("low"),
    TALL("tall");

    private final String name;

    WallSide(String name) { this.name = name; }

    /** getSerializedName. */
    @Override
    public String m_7912_() { return name; }

    @Override
    public String toString() { return name; }
}
