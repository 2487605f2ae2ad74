// Stand-in for Minecraft's Villager: only the members this mod calls.
package net.minecraft.world.entity.npc;

/** A villager with its data (profession and level); new ones have no job and level 1. */
public class Villager extends AbstractVillager {
    private final VillagerData data = new VillagerData(VillagerProfession.NONE, 1);

    public Villager(net.minecraft.world.entity.EntityType<? extends Villager> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    public VillagerData m_7141_() { return data; }

}
