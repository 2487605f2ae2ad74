// Stand-in for Minecraft's BakedQuad: only the members this mod calls.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

/** One baked face: its direction and whether it is shaded. */
public class BakedQuad {
    private final Direction direction;
    private final boolean shade;

    public BakedQuad(Direction direction, boolean shade) {
        this.direction = direction;
        this.shade = shade;
    }

    /** getDirection. */
    public Direction m_111306_() {
        return direction;
    }

    /** isShade. */
    public boolean m_111307_() {
        return shade;
    }
}
