// Stand-in for Minecraft's Position: a point with double coordinates.
package net.minecraft.core;

/** x(), y(), z() of a point. */
public interface Position {
    double m_7096_();
    double m_7098_();
    double m_7094_();
}
