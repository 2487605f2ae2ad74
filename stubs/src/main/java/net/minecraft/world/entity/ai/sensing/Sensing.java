// Stand-in for Minecraft's Sensing: only the members this mod calls.
package net.minecraft.world.entity.ai.sensing;

/** What a mob can see. */
public class Sensing {
    private final net.minecraft.world.entity.Mob mob;

    public Sensing(net.minecraft.world.entity.Mob mob) {
        this.mob = mob;
    }

    /**
     * No per-tick cache here, unlike Minecraft's.
     */
    public boolean m_148306_(net.minecraft.world.entity.Entity entity) { return mob.m_142582_(entity); }
}
