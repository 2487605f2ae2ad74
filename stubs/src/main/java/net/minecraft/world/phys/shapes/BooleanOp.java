// Stand-in for Minecraft's BooleanOp: only the members this mod calls.
package net.minecraft.world.phys.shapes;

/** How two shapes combine, point by point. */
@FunctionalInterface
public interface BooleanOp {
    /** AND. */
    BooleanOp f_82689_ = (a, b) -> a && b;

    boolean m_82701_(boolean inFirst, boolean inSecond);
}
