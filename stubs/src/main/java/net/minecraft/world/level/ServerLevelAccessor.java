// Stand-in for Minecraft's ServerLevelAccessor: only the members this mod calls.
package net.minecraft.world.level;

/** A level accessor on the server side. */
public interface ServerLevelAccessor extends LevelAccessor {
    /** getLevel: the server level behind it. */
    net.minecraft.server.level.ServerLevel m_6018_();
}
