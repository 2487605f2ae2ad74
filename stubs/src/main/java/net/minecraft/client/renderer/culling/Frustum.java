// Stand-in for Minecraft's Frustum: only the members this mod calls.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

/** The view volume; with no real view here every box counts as visible. */
public class Frustum {
    public Frustum() {
    }

    /** isVisible. */
    public boolean m_113029_(AABB box) {
        // Always true; Minecraft tests the box against the view.
        return true;
    }
}
