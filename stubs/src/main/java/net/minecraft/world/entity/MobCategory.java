// Stand-in for Minecraft's MobCategory: only the members this mod calls.
package net.minecraft.world.entity;

/** The spawning group of an entity type. */
public enum MobCategory {
    MONSTER(false), MISC(true);

    private final boolean friendly;

    MobCategory(boolean friendly) {
        this.friendly = friendly;
    }

    public boolean m_21609_() { return friendly; }
}
