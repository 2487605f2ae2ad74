// Stand-in for Minecraft's VillagerData: only the members this mod calls.
package net.minecraft.world.entity.npc;

/** A villager's profession and level. */
public final class VillagerData {
    private final VillagerProfession profession;
    private final int level;

    /**
     * No villager type here, unlike Minecraft's data.
     */
    public VillagerData(VillagerProfession profession, int level) {
        this.profession = profession;
        this.level = level;
    }

    public VillagerProfession m_35571_() { return profession; }

    public int m_35576_() { return level; }
}
