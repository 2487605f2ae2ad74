// Stand-in for Minecraft's PathNavigation: only the members this mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.level.pathfinder.Path;

/**
 * Moves a mob along paths. This stand-in has no path finder: it makes no paths, so every move
 * request fails and the navigation is always done.
 */
public abstract class PathNavigation {
    protected final net.minecraft.world.entity.Mob mob;
    protected final net.minecraft.world.level.Level level;
    private Path path;

    public PathNavigation(net.minecraft.world.entity.Mob mob, net.minecraft.world.level.Level level) {
        this.mob = mob;
        this.level = level;
    }

    /** A path to the position; none here. */
    public Path m_7864_(net.minecraft.core.BlockPos pos, int accuracy) { return null; }

    /** Follows the path; false when there is none. */
    public boolean m_26536_(Path path, double speed) {
        this.path = path;
        return path != null;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        return m_26536_(m_7864_(net.minecraft.core.BlockPos.m_274561_(x, y, z), 1), speed);
    }

    public boolean m_5624_(net.minecraft.world.entity.Entity entity, double speed) {
        return m_26536_(m_7864_(entity.m_20183_(), 1), speed);
    }

    /**
     * Done only when there is no path here; Minecraft's also counts a finished path as done.
     */
    public boolean m_26571_() { return path == null; }

    public void m_26573_() { this.path = null; }
}
