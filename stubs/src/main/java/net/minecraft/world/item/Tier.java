// Stand-in for Minecraft's Tier: only the members this mod calls.
package net.minecraft.world.item;

/** The values a tool material gives its tools. */
public interface Tier {
    /** getUses. */
    int m_6609_();
}
