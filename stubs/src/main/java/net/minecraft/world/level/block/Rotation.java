// Stand-in for Minecraft's Rotation: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** A quarter-turn rotation about the vertical axis. */
public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    /** rotate: a horizontal direction turned clockwise by this rotation; vertical ones stay. */
    public Direction m_55954_(Direction d) {
        if (d == Direction.UP || d == Direction.DOWN) return d;
        Direction r = d;
        for (int i = 0; i < ordinal(); i++) r = r.m_122427_();
        return r;
    }
}
