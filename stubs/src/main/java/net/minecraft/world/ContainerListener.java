// Stand-in for Minecraft's ContainerListener: only the members this mod calls.
package net.minecraft.world;

/** Told whenever a simple container changes. */
public interface ContainerListener {
    /** containerChanged. */
    void m_5757_(Container container);
}
